package com.calbenor.ble.mgsmart;

import static com.calbenor.ble.mgsmart.NewDevicesJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.base.BaseRxApiManager;
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.DesignParamsSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.DesignPickDevAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.LightDesignAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.MergeDesignAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.lightdesign.ProcedureSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A lighting effect designed on the connected home, compiled into mesh groups and scenes on the nodes. */
@RunWith(RobolectricTestRunner.class)
public class DesignJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }

    static final String L1 = "A4:C1:38:10:00:01", L2 = "A4:C1:38:10:00:02";

    /** SS → the effects list of the connected m_Home. */
    static LightDesignAtv designs(SmartUser u) {
        UserInfoAtv homes = u.homes("13800000001", "123456");
        u.pickHome(homes, "m_Home");
        u.tap(u.view(homes, R.id.tvSystemSetting));
        u.tap(u.view(u.next(SystemSettingAtv.class, 5000), R.id.llLightness));
        return u.next(LightDesignAtv.class, 5000);
    }

    static Map<String, Object> saved(String key) {
        for (Map<String, Object> r : SmartUser.cloud.store().rows("temporary")) if (key.equals(r.get("teKey"))) return r;
        return null;
    }

    /** The screen's own requests have come back (BaseRxApiManager keeps each screen's request under it). */
    static boolean loaded(android.app.Activity screen) {
        try {
            Object request = ((Map<?, ?>) SmartUser.field(BaseRxApiManager.class, "requestTag").get(BaseRxApiManager.getInstance())).get(screen);
            return request == null || ((io.reactivex.disposables.Disposable) request).isDisposed();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cell of a design row at a time column (rows under mContentLayout, one list each). */
    static View cell(ProcedureSettingAtv p, int row, int column) {
        HomeJobs.layout(p);
        ViewGroup rows = p.findViewById(R.id.mContentLayout);
        RecyclerView rv = (RecyclerView) rows.getChildAt(row * 2);
        return rv.findViewHolderForAdapterPosition(column).itemView;
    }

    @Test
    public void anEffectIsCompiledIntoAGroupAndASceneOnTheNodes() {
        SmartUser u = new SmartUser(null);
        try {
            compileAnEffect(u);
        } finally {
            SmartUser.cloud.store().removeAll("temporary", SmartUser.cloud.store().rows("temporary"));
        }
    }

    private static void compileAnEffect(SmartUser u) {
        LightDesignAtv list = designs(u);
        u.tap(u.view(list, R.id.tvMenu));
        u.type(shown(u, R.id.edtName), "Wave");
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> saved("design_list") != null && String.valueOf(saved("design_list").get("teValue")).contains("Wave"));
        DesignParamsSettingAtv params = u.next(DesignParamsSettingAtv.class, 10000);
        u.tap(u.view(params, R.id.tvMenu));
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> saved("design_params") != null);
        u.sure(params::isDestroyed);
        u.backTo(list);
        String id = String.valueOf(saved("design_list").get("teValue")).replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
        u.tapRow(u.view(list, R.id.mRecycler), "Wave\n" + id, R.id.tnName);
        ProcedureSettingAtv p = u.next(ProcedureSettingAtv.class, 10000);
        RecyclerView left = u.view(p, R.id.mLeftRecycler);
        u.sure(() -> {
            HomeJobs.layout(p);
            return left.getChildCount() > 0;
        });
        u.tap(left.getChildAt(left.getChildCount() - 1));
        DesignPickDevAtv pick = u.next(DesignPickDevAtv.class, 10000);
        RecyclerView rooms = u.view(pick, R.id.mRecyclerLeft);
        u.sure(() -> {
            HomeJobs.list((View) rooms.getParent(), R.id.mRecyclerLeft);
            return SmartUser.text(rooms, "1F") != null;
        });
        if (SmartUser.text(rooms, "Living room") == null) u.tapRow(rooms, "1F", -1);
        u.tapRow(rooms, "Living room", -1);
        RecyclerView devs = u.view(pick, R.id.mRecyclerRight);
        u.tapRow(devs, "Living room light", R.id.mTCheckBox);
        u.tapRow(rooms, "Bedroom", -1);
        u.tapRow(devs, "Bedroom RGB light", R.id.mTCheckBox);
        u.tap(u.view(pick, R.id.tvMenu));
        u.sure(pick::isDestroyed);
        // both lights on; at 0 s both go off (one state: a group), at 1 s both come on as they are (two states: a scene)
        for (String mac : new String[]{L1, L2}) MeshService.getInstance().onoffSet(HomeJobs.node(mac).vAddr, 0, true, 0, 0, (byte) 0);
        u.idle();
        state(u, p, 0, 0, true);
        state(u, p, 1, 0, true);
        state(u, p, 0, 1, false);
        state(u, p, 1, 1, false);
        u.tap(u.view(p, R.id.btnCreate));
        u.sure(() -> u.dialogSays("数据写入完成"));
        // leaving the screen keeps the compiled effect on the server: at 0 s a group (one state), at 1 s a scene
        u.back(p);
        u.sure(() -> saved("sentOrderInfoToMesh") != null);
        assertEquals(id, saved("sentOrderInfoToMesh").get("design"));
        String sent = String.valueOf(saved("sentOrderInfoToMesh").get("teValue"));
        int group = number(sent, "\"groupId\":(\\d+),[^{]*\"sentMode\":2"), scene = number(sent, "\"sceneId\":(\\d+),[^{]*\"sentMode\":3");
        // the nodes hold them: both lights in the group (switched off through it), the scene brings both on
        assertTrue(unit(L1).groupList.contains(group) && unit(L2).groupList.contains(group));
        MeshService.getInstance().onoffSetGroup((byte) group, false, 0, 0, (byte) 0);
        u.sure(() -> !unit(L1).onoff && !unit(L2).onoff);
        MeshService.getInstance().sceneRecall(MeshService.broadcast_addr, 0, (byte) scene, 0, 0, (byte) 0);
        u.sure(() -> unit(L1).onoff && unit(L2).onoff);
    }

    static int number(String json, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex).matcher(json);
        assertTrue(regex + " in " + json, m.find());
        return Integer.parseInt(m.group(1));
    }

    static DeviceBean.UnitInfo unit(String mac) {
        return HomeJobs.node(mac).unitInfoList.get(0);
    }

    /** Taps the cell of a light at a time column and sets its state (off, or as the light is now). */
    static void state(SmartUser u, ProcedureSettingAtv p, int row, int column, boolean off) {
        u.tap(cell(p, row, column));
        android.app.Dialog d = u.dialog();
        View w = d.getWindow().getDecorView();
        w.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        w.layout(0, 0, 1080, w.getMeasuredHeight());
        if (off) HomeJobs.touch(u, d.findViewById(R.id.mLightBtn));
        u.tap(d.findViewById(R.id.btnSure));
    }

    /** An effect the owner made before: its name in the owner's list on the server and what it compiled to (or nothing). */
    static void seedEffect(String sent) {
        seedEffects("[{\"name\":\"Old\",\"id\":\"d-old\"}]");
        if (sent != null) temporary("sentOrderInfoToMesh", sent, "d-old");
    }

    static void seedEffects(String list) {
        temporary("design_list", list, String.valueOf(GroupsJobTest.row("user", "phone", "13800000001").get("id")));
    }

    private static void temporary(String key, String value, String design) {
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        row.put("teKey", key);
        row.put("teValue", value);
        row.put("meshId", 123456789);
        row.put("design", design);
        SmartUser.cloud.store().insert("temporary", row);
    }

    /** The list's and the procedure's own checks: a merge needs two effects, a compile needs lights; nothing is saved. */
    @Test
    public void aMergeOfOneAndAnEffectWithoutLightsAreRefused() {
        SmartUser u = new SmartUser(null);
        seedEffect(null);
        try {
            LightDesignAtv list = designs(u);
            RecyclerView rv = u.view(list, R.id.mRecycler);
            android.widget.TextView menu = u.view(list, R.id.tvMenu);
            menu.performLongClick();
            u.idle();
            assertEquals("组合", menu.getText().toString());
            u.tapRow(rv, "Old\nd-old", R.id.cbDesign);
            u.tap(menu);
            assertTrue(u.dialog() == null || u.dialog().findViewById(R.id.edtName) == null);
            menu.performLongClick();
            u.idle();
            u.tapRow(rv, "Old\nd-old", R.id.tnName);
            ProcedureSettingAtv p = u.next(ProcedureSettingAtv.class, 10000);
            u.tap(u.view(p, R.id.btnCreate));
            u.sure(() -> u.dialogSays("请选择设备"));
            assertEquals(1, SmartUser.cloud.store().rows("temporary").size());
            assertEquals(null, saved("sentOrderInfoToMesh"));
        } finally {
            SmartUser.cloud.store().removeAll("temporary", SmartUser.cloud.store().rows("temporary"));
        }
    }

    /** Deleting an effect (edit mode) takes what it compiled to off the nodes (modes 2 and 3) and it off the server's list. */
    @Test
    public void aDeletedEffectLeavesNoGroupOrSceneOnTheNodes() {
        SmartUser u = new SmartUser(null);
        seedEffect("[{\"groupId\":120,\"sceneId\":-1,\"sentMode\":2,\"time\":0},{\"groupId\":-1,\"sceneId\":9,\"sentMode\":3,\"time\":1000}]");
        try {
            LightDesignAtv list = designs(u);
            MeshService mesh = MeshService.getInstance();
            for (String mac : new String[]{L1, L2}) {
                mesh.addGroups(HomeJobs.node(mac).vAddr, 0, 120, (byte) 0);
                mesh.onoffSet(HomeJobs.node(mac).vAddr, 0, true, 0, 0, (byte) 0);
                mesh.sceneAdd(HomeJobs.node(mac).vAddr, 0, (byte) 9, (byte) 0);
            }
            ((android.widget.TextView) u.view(list, R.id.tvMenu)).performLongClick();
            u.idle();
            u.tapRow(u.view(list, R.id.mRecycler), "Old\nd-old", com.calbenor.ble.mghome.R.id.btnDel);
            u.tap(shown(u, R.id.btnHintRight));
            u.sure(() -> !unit(L1).groupList.contains(120) && !unit(L2).groupList.contains(120));
            u.sure(() -> !String.valueOf(saved("design_list").get("teValue")).contains("d-old"));
            mesh.onoffSet(HomeJobs.node(L1).vAddr, 0, false, 0, 0, (byte) 0);
            mesh.sceneRecall(MeshService.broadcast_addr, 0, (byte) 9, 0, 0, (byte) 0);
            u.idle(500);
            assertTrue(!unit(L1).onoff);
        } finally {
            SmartUser.cloud.store().removeAll("temporary", SmartUser.cloud.store().rows("temporary"));
        }
    }

    /** A delete that cannot reach the server keeps the effect in the screen's list. */
    @Test
    public void anEffectStaysWhenItsDeleteFails() {
        SmartUser u = new SmartUser(null);
        seedEffect(null);
        try {
            LightDesignAtv list = designs(u);
            ((android.widget.TextView) u.view(list, R.id.tvMenu)).performLongClick();
            u.idle();
            SmartUser.cloud.stop();
            u.tapRow(u.view(list, R.id.mRecycler), "Old\nd-old", com.calbenor.ble.mghome.R.id.btnDel);
            u.tap(shown(u, R.id.btnHintRight));
            u.sure(() -> list.getListData().size() == 1);
        } finally {
            SmartUser.cloud.store().removeAll("temporary", SmartUser.cloud.store().rows("temporary"));
        }
    }

    /** Two effects merged (edit mode): the merged effect plays their compiled steps in order and is kept on the server. */
    @Test
    public void mergedEffectsPlayOneAfterTheOther() {
        SmartUser u = new SmartUser(null);
        seedEffects("[{\"name\":\"Day\",\"id\":\"d-day\"},{\"name\":\"Night\",\"id\":\"d-night\"}]");
        temporary("sentOrderInfoToMesh", "[{\"groupId\":-1,\"sceneId\":9,\"sentMode\":3,\"time\":0}]", "d-day");
        temporary("sentOrderInfoToMesh", "[{\"groupId\":-1,\"sceneId\":10,\"sentMode\":3,\"time\":0}]", "d-night");
        try {
            LightDesignAtv list = designs(u);
            // on the nodes: scene 9 holds the first light on, scene 10 the second
            MeshService mesh = MeshService.getInstance();
            mesh.onoffSet(HomeJobs.node(L1).vAddr, 0, true, 0, 0, (byte) 0);
            mesh.sceneAdd(HomeJobs.node(L1).vAddr, 0, (byte) 9, (byte) 0);
            mesh.onoffSet(HomeJobs.node(L1).vAddr, 0, false, 0, 0, (byte) 0);
            mesh.onoffSet(HomeJobs.node(L2).vAddr, 0, true, 0, 0, (byte) 0);
            mesh.sceneAdd(HomeJobs.node(L2).vAddr, 0, (byte) 10, (byte) 0);
            mesh.onoffSet(HomeJobs.node(L2).vAddr, 0, false, 0, 0, (byte) 0);
            RecyclerView rv = u.view(list, R.id.mRecycler);
            android.widget.TextView menu = u.view(list, R.id.tvMenu);
            menu.performLongClick();
            u.idle();
            u.tapRow(rv, "Day\nd-day", R.id.cbDesign);
            u.tapRow(rv, "Night\nd-night", R.id.cbDesign);
            u.tap(menu);
            u.type(shown(u, R.id.edtName), "Both");
            u.tap(shown(u, R.id.btnSure));
            MergeDesignAtv merge = u.next(MergeDesignAtv.class, 10000);
            // the screen's load of the effect's kept steps comes back first (nothing kept yet: a late answer would empty
            // the steps made next, and Start would have nothing to send)
            u.sure(() -> loaded(merge));
            u.tap(u.view(merge, R.id.btnCreate));
            u.sure(() -> u.dialogSays("指令生成成功"));
            u.tap(u.view(merge, R.id.tvMenu));
            u.sure(() -> u.dialogSays("保存成功"));
            String both = String.valueOf(saved("design_list").get("teValue"));
            // the merged effect keeps its two parts in the chosen order
            assertTrue(both, both.matches(".*\"name\":\"Both\"[^\\]]*\"mergeChildDesign\":\\[\\{[^\\]]*\"d-day\"[^\\]]*\"d-night\".*"));
            u.tap(u.view(merge, R.id.btnStart));
            u.sure(() -> unit(L1).onoff && unit(L2).onoff);
        } finally {
            SmartUser.cloud.store().removeAll("temporary", SmartUser.cloud.store().rows("temporary"));
        }
    }
}
