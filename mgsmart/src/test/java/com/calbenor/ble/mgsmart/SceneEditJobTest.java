package com.calbenor.ble.mgsmart;

import static com.calbenor.ble.mgsmart.GroupsJobTest.refresh;
import static com.calbenor.ble.mgsmart.GroupsJobTest.row;
import static com.calbenor.ble.mgsmart.NewDevicesJobTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean;
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.ChoiceDeviceAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneDetailAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneChoiceThirdDevAct;
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneListAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneThirdDevAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SceneStaticTimeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.scene.SelSceneTypeAtv;
import com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker;
import com.calbenor.ble.mgsmart.ui.fgm.CurtainFgm;
import com.calbenor.ble.mgsmart.ui.fgm.LightFgm;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Scenes made, changed, ordered and deleted from the settings' scene list. */
@RunWith(RobolectricTestRunner.class)
public class SceneEditJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }

    static final String LIGHT = "A4:C1:38:10:00:01", BEDROOM = "A4:C1:38:10:00:02";

    /** The owner joins m_Home and opens the scene list (menu id 4) from the home screen's settings. */
    static SceneListAtv sceneList(SmartUser u) {
        HomeAtv home = u.home("13800000001", "123456");
        return NewDevicesJobTest.setting(u, home, "情景模式", SceneListAtv.class);
    }

    /** On the device picker: the room's row, then the device's check box, then save. */
    static void pick(SmartUser u, ChoiceDeviceAtv choice, String room, String device) {
        RecyclerView rooms = u.view(choice, R.id.mRecyclerLeft);
        u.sure(() -> {
            refresh(rooms);
            return SmartUser.text(rooms, "1F") != null;
        });
        if (SmartUser.text(rooms, room) == null) u.tapRow(rooms, "1F", -1);
        u.tapRow(rooms, room, -1);
        u.tapRow(u.view(choice, R.id.mRecyclerRight), device, R.id.mTCheckBox);
        u.tap(u.view(choice, R.id.tvMenu));
    }

    /** The picker closed: the screen below comes to the front again (and takes the mesh's answers). */
    static void front(SmartUser u, android.app.Activity a) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        u.idle();
    }

    /** The node's stored scene: its state is changed, then the scene recalled on it alone. */
    static boolean stores(String mac, int sceneId) {
        DeviceBean n = HomeJobs.node(mac);
        MeshService mesh = MeshService.getInstance();
        int probe = n.unitInfoList.get(0).level == 1000 ? 2000 : 1000;
        mesh.levelSet(n.vAddr, 0, (short) probe, 0, 0, (byte) 0);
        mesh.sceneRecall(n.vAddr, 0, (byte) sceneId, 0, 0, (byte) 0);
        return n.unitInfoList.get(0).level != probe;
    }

    /** A scene made earlier, the first in the list. */
    static java.util.Map<String, Object> reading() {
        java.util.Map<String, Object> r = new java.util.LinkedHashMap<>();
        r.put("meshId", 123456789);
        r.put("sceneName", "Reading");
        r.put("scenarioId", 7);
        return SmartUser.cloud.store().insert("scene", r);
    }

    /** On SceneDetailAtv: devices picked, then saved with the rooms chosen; the screen closes once the nodes stored it. */
    static void pickAndSave(SmartUser u, SceneDetailAtv detail, String room, String device) {
        pickDevice(u, detail, room, device);
        save(u, detail, room);
    }

    static void pickDevice(SmartUser u, SceneDetailAtv detail, String room, String device) {
        u.tap(u.view(detail, R.id.btnAdd));
        pick(u, u.next(ChoiceDeviceAtv.class, 10000), room, device);
        front(u, detail);
        u.sure(() -> SmartUser.text(HomeJobs.list(detail.getWindow().getDecorView(), R.id.mRecycler), device) != null);
    }

    static void save(SmartUser u, SceneDetailAtv detail, String room) {
        u.tap(u.view(detail, R.id.tvMenu));
        u.tapRow(shown(u, R.id.rvRoom), room, -1);
        u.tap(shown(u, R.id.btnSure));
    }

    /** A new scene from the list: SceneDetailAtv open. */
    static SceneDetailAtv newScene(SmartUser u) {
        u.tap(u.view(sceneList(u), R.id.btnAdd));
        return u.next(SceneDetailAtv.class, 10000);
    }

    /** The scene's icon picked on creating it: its type names the scene; the server keeps the type. */
    @Test
    public void theTypePickedOnCreatingNamesTheScene() {
        SmartUser u = new SmartUser(null);
        SceneDetailAtv detail = newScene(u);
        u.tap(u.view(detail, R.id.imgIcon));
        android.content.Intent asked = ThirdJobs.asked(detail);
        SelSceneTypeAtv types = u.next(SelSceneTypeAtv.class, 10000);
        u.tapRow(u.view(types, R.id.rvList), "Movie", -1);
        ThirdJobs.answer(u, detail, asked, types);
        assertEquals("Movie", ((android.widget.TextView) u.view(detail, R.id.tvName)).getText().toString());
        pickAndSave(u, detail, "Living room", "Living room light");
        u.sure(() -> row("scene", "sceneName", "Movie") != null && detail.isDestroyed());
        assertEquals(6, ((Number) row("scene", "sceneName", "Movie").get("sceneType")).intValue());
    }

    /** The static time: the light moved to a time point 2 s in; the server keeps it, the light runs the scene 2 s late. */
    @Test
    public void aDeviceMovedToALaterTimePointRunsThatLate() {
        SmartUser u = new SmartUser(null);
        SceneDetailAtv detail = newScene(u);
        u.tap(u.view(detail, R.id.tvName));
        u.type(shown(u, R.id.edtName), "Evening");
        u.tap(shown(u, R.id.btnSure));
        pickDevice(u, detail, "Living room", "Living room light");
        u.tap(u.view(detail, R.id.btnAdvanced));
        android.content.Intent asked = ThirdJobs.asked(detail);
        SceneStaticTimeAtv time = u.next(SceneStaticTimeAtv.class, 10000);
        // the screen reads the scene's time points on a thread of its own: the user adds one once the light shows
        u.sure(() -> SmartUser.text(HomeJobs.list(time.getWindow().getDecorView(), R.id.rvControl), "Living room light") != null);
        u.tap(u.view(time, R.id.imgAddTime));
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) pop.getContentView().findViewById(R.id.mPickSecond)).setValue(2);
        u.tap(pop.getContentView().findViewById(R.id.btnConfirm));
        // the light, checked on the scene's screen, stays checked here
        RecyclerView ctl = HomeJobs.list(time.getWindow().getDecorView(), R.id.rvControl);
        if (!ctl.getChildAt(0).findViewById(R.id.ivCheck).isSelected()) u.tapRow(ctl, "Living room light", -1);
        u.tap(u.view(time, R.id.rlBtn));
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tapRow(HomeJobs.list(pop.getContentView(), R.id.rvTime), "2秒", -1);
        u.tap(u.view(time, R.id.tvMenu));
        ThirdJobs.answer(u, detail, asked, time);
        front(u, detail);
        save(u, detail, "Living room");
        u.sure(() -> row("scene", "sceneName", "Evening") != null && detail.isDestroyed());
        java.util.Map<String, Object> saved = row("scene", "sceneName", "Evening");
        assertEquals("[0,2000]", saved.get("timerShaft"));
        assertEquals(2000, ((Number) ((java.util.Map<?, ?>) ((java.util.List<?>) saved.get("sceneDeviceList")).get(0)).get("delayTime")).intValue());

        DeviceBean light = HomeJobs.node(LIGHT);
        int stored = light.unitInfoList.get(0).level;
        MeshService.getInstance().levelSet(light.vAddr, 0, (short) 1000, 0, 0, (byte) 0);
        MeshService.getInstance().sceneRecall(light.vAddr, 0, (byte) ((Number) saved.get("scenarioId")).intValue(), 0, 0, (byte) 0);
        u.idle(1500);
        assertEquals(1000, light.unitInfoList.get(0).level);
        u.idle(600);
        assertEquals(stored, light.unitInfoList.get(0).level);
    }

    @Test
    public void createEditReorderAndDeleteAScene() {
        SmartUser u = new SmartUser(null);
        reading();
        SceneListAtv list = sceneList(u);
        u.tap(u.view(list, R.id.btnAdd));
        SceneDetailAtv detail = u.next(SceneDetailAtv.class, 10000);
        u.tap(u.view(detail, R.id.tvName));
        u.type(shown(u, R.id.edtName), "Evening");
        u.tap(shown(u, R.id.btnSure));
        pickAndSave(u, detail, "Living room", "Living room light");
        // the server keeps it with a scene number of the mesh; the light stores that scene, the bedroom light not
        u.sure(() -> row("scene", "sceneName", "Evening") != null && detail.isDestroyed());
        int id = ((Number) row("scene", "sceneName", "Evening").get("scenarioId")).intValue();
        assertTrue(stores(LIGHT, id));
        assertTrue(!stores(BEDROOM, id));

        // the list again: edit mode, Evening dragged above Reading, then renamed
        front(u, list);
        RecyclerView rv = u.view(list, R.id.mRecyclerRight);
        u.sure(() -> SmartUser.text(HomeJobs.list((android.view.View) rv.getParent(), R.id.mRecyclerRight), "Evening(" + id + ")") != null);
        u.tap(u.view(list, R.id.tvMenu));
        drag(u, rv, 1, 0);
        u.sure(() -> ((Number) row("scene", "sceneName", "Evening").get("sortIndex")).intValue()
                < ((Number) row("scene", "sceneName", "Reading").get("sortIndex")).intValue());
        u.tapRow(rv, "Evening(" + id + ")", R.id.llName);
        u.type(shown(u, R.id.edtName), "Night");
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> row("scene", "sceneName", "Night") != null);

        // its details: the bedroom light joins; the server has both, both nodes store the scene
        u.tapRow(rv, "Night(" + id + ")", R.id.tvDetails);
        SceneDetailAtv edit = u.next(SceneDetailAtv.class, 10000);
        u.sure(() -> SmartUser.text(HomeJobs.list(edit.getWindow().getDecorView(), R.id.mRecycler), "Living room light") != null);
        pickAndSave(u, edit, "Bedroom", "Bedroom RGB light");
        u.sure(edit::isDestroyed);
        assertEquals(2, ((java.util.List<?>) row("scene", "sceneName", "Night").get("sceneDeviceList")).size());
        assertTrue(stores(BEDROOM, id) && stores(LIGHT, id));

        // deleted: gone from the server and from the nodes
        front(u, list);
        u.tapRow(rv, "Night(" + id + ")", R.id.btnDel);
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> row("scene", "sceneName", "Night") == null);
        // the app deletes it on the mesh once the server's answer is in
        u.sure(() -> !stores(LIGHT, id) && !stores(BEDROOM, id));
    }

    /**
     * ivAI on the light and curtain tabs: SceneDetailAtv opens with the devices selected there. On a phone's screen the
     * page shown settles and resumes, and loads its lights then, as on a phone.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void quickSceneFromTheLightAndCurtainTabs() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        android.view.View page = HomeJobs.nextTab(u, home, 1, LightFgm.class);
        u.tapRow(HomeJobs.list(page.findViewById(R.id.multiListView), R.id.mRecycler), "Living room light", -1);
        u.tap(page.findViewById(R.id.ivAI));
        SceneDetailAtv light = u.next(SceneDetailAtv.class, 10000);
        u.sure(() -> SmartUser.text(HomeJobs.list(light.getWindow().getDecorView(), R.id.mRecycler), "Living room light") != null);
        assertEquals("灯光", ((android.widget.TextView) u.view(light, R.id.btType)).getText().toString());
        light.finish();
        u.idle();

        page = HomeJobs.nextTab(u, home, 1, CurtainFgm.class);
        u.tapRow(HomeJobs.list(page.findViewById(R.id.expandList), R.id.mRecycler), "Living room curtain", -1);
        u.tap(page.findViewById(R.id.ivAI));
        SceneDetailAtv curtain = u.next(SceneDetailAtv.class, 10000);
        u.sure(() -> SmartUser.text(HomeJobs.list(curtain.getWindow().getDecorView(), R.id.mRecycler), "Living room curtain") != null);
        assertEquals("开合帘", ((android.widget.TextView) u.view(curtain, R.id.btType)).getText().toString());
    }

    /** saveScene's checks: a scene needs a name, then devices; nothing reaches the server or the nodes before. */
    @Test
    public void aSceneWithoutNameOrDevicesIsRefused() {
        SmartUser u = new SmartUser(null);
        SceneListAtv list = sceneList(u);
        u.tap(u.view(list, R.id.btnAdd));
        SceneDetailAtv detail = u.next(SceneDetailAtv.class, 10000);
        u.tap(u.view(detail, R.id.tvMenu));
        u.tapRow(shown(u, R.id.rvRoom), "Living room", -1);
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> u.dialogSays("请输入情景名称"));
        u.tap(u.view(detail, R.id.tvName));
        u.type(shown(u, R.id.edtName), "Evening");
        u.tap(shown(u, R.id.btnSure));
        u.tap(u.view(detail, R.id.tvMenu));
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> u.dialogSays("请选择设备"));
        u.waitFor(() -> false, 1500);
        assertTrue(SmartUser.cloud.store().rows("scene").isEmpty());
        assertTrue(!detail.isFinishing());
    }

    /**
     * A third-party device in a scene: picked on SceneChoiceThirdDevAct, its action (the desk to memory 2) set through the
     * gateway on SceneThirdDevAtv; the server keeps the desk's frame with the scene, the gateway's copy gets it.
     */
    @Test
    public void aThirdPartyDeviceActionIsSavedWithTheScene() throws Exception {
        SmartUser u = ThirdJobs.user();
        com.calbenor.ble.stubs.thirddevices.JieCangDesk desk = com.calbenor.ble.stubs.thirddevices.JieCangDesk.start();
        java.util.Map<String, Object> device = ThirdJobs.device("Study desk", 103, 0, desk.port(), 20);
        ThirdJobs.gatewayKnows(device);
        SceneListAtv list = NewDevicesJobTest.setting(u, ThirdJobs.home(u), "情景模式", SceneListAtv.class);
        u.tap(u.view(list, R.id.btnAdd));
        SceneDetailAtv detail = u.next(SceneDetailAtv.class, 10000);
        u.tap(u.view(detail, R.id.tvName));
        u.type(shown(u, R.id.edtName), "Work");
        u.tap(shown(u, R.id.btnSure));
        pickDevice(u, detail, "Living room", "Living room light");
        u.tap(u.view(detail, R.id.btType));
        ThirdJobs.pick(u, "第三方设备");
        android.content.Intent thirdAsked = ThirdJobs.asked(detail);
        SceneThirdDevAtv third = u.next(SceneThirdDevAtv.class, 10000);
        // nothing in the scene yet: the picker opens at once
        android.content.Intent choiceAsked = ThirdJobs.asked(third);
        SceneChoiceThirdDevAct choice = u.next(SceneChoiceThirdDevAct.class, 10000);
        RecyclerView rooms = u.view(choice, R.id.mRecyclerLeft);
        u.sure(() -> SmartUser.text(ThirdJobs.shownList(rooms), "1F") != null);
        if (SmartUser.text(ThirdJobs.shownList(rooms), "Living room") == null) u.tapRow(rooms, "1F", -1);
        u.tapRow(rooms, "Living room", -1);
        u.tapRow(u.view(choice, R.id.mRecycler), "Study desk", R.id.cbThirdDev);
        u.tap(u.view(choice, R.id.tvMenu));
        ThirdJobs.answer(u, third, choiceAsked, choice);

        // the desk comes checked from the picker; once the gateway reports its link, memory 2 goes to it
        u.sure(() -> com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil.Companion.getINSTANCE().isConnect(third.getCtlDevList().get(0)));
        u.tap(u.view(third, R.id.tvRunRecord));
        ThirdJobs.pick(u, "记忆位置2");
        u.sure(() -> desk.recalled() == 2);
        u.tap(u.view(third, R.id.tvMenu));
        ThirdJobs.answer(u, detail, thirdAsked, third);
        front(u, detail);
        save(u, detail, "Living room");
        u.sure(() -> row("scene", "sceneName", "Work") != null && detail.isDestroyed());
        java.util.Map<?, ?> action = (java.util.Map<?, ?>) ((java.util.List<?>) row("scene", "sceneName", "Work").get("sceneThirdDeviceList")).get(0);
        byte[] frame = desk.frames().get(desk.frames().size() - 1);
        StringBuilder hex = new StringBuilder();
        for (byte b : frame) hex.append(String.format("%02X", b));
        assertEquals(((Number) device.get("id")).longValue(), ((Number) action.get("thirdId")).longValue());
        assertEquals(hex.toString(), action.get("data"));
        u.sure(() -> ThirdJobs.gateway.sceneConfig().contains(hex.toString()));

        // opened again to edit, the scene hands its third-party part on: the desk
        front(u, list);
        int id = ((Number) row("scene", "sceneName", "Work").get("scenarioId")).intValue();
        u.tapRow(u.view(list, R.id.mRecyclerRight), "Work(" + id + ")", R.id.tvDetails);
        SceneDetailAtv edit = u.next(SceneDetailAtv.class, 10000);
        u.sure(() -> SmartUser.text(HomeJobs.list(edit.getWindow().getDecorView(), R.id.mRecycler), "Living room light") != null);
        u.tap(u.view(edit, R.id.btType));
        ThirdJobs.pick(u, "第三方设备");
        SceneThirdDevAtv again = u.next(SceneThirdDevAtv.class, 10000);
        assertEquals("Study desk", ((java.util.List<ThirdDeviceBean>) again.getIntent().getSerializableExtra("data")).get(0).getDeviceName());
    }

    /** A long press picks up the row at from and lets it fall at to, as ItemTouchHelper reports a drag. */
    static void drag(SmartUser u, RecyclerView rv, int from, int to) {
        HomeJobs.list((android.view.View) rv.getParent(), rv.getId());
        androidx.recyclerview.widget.ItemTouchHelper helper = null;
        for (int k = 0; k < rv.getItemDecorationCount(); k++)
            if (rv.getItemDecorationAt(k) instanceof androidx.recyclerview.widget.ItemTouchHelper) helper = (androidx.recyclerview.widget.ItemTouchHelper) rv.getItemDecorationAt(k);
        androidx.recyclerview.widget.ItemTouchHelper.Callback cb;
        try {
            cb = (androidx.recyclerview.widget.ItemTouchHelper.Callback) SmartUser.field(androidx.recyclerview.widget.ItemTouchHelper.class, "mCallback").get(helper);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        RecyclerView.ViewHolder a = rv.findViewHolderForAdapterPosition(from), b = rv.findViewHolderForAdapterPosition(to);
        assertTrue(cb.isLongPressDragEnabled());
        cb.onSelectedChanged(a, androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_DRAG);
        cb.onMove(rv, a, b);
        HomeJobs.list((android.view.View) rv.getParent(), rv.getId());
        cb.onSelectedChanged(null, androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_IDLE);
        cb.clearView(rv, a);
        u.idle();
    }
}
