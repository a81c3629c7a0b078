package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.Splash2Activity;
import com.calbenor.ble.mgsmart.ui.atv.engineer.DebugAct;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.ui.fgm.CurtainFgm;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** Curtains on HomeAtv's curtain tab. */
@RunWith(RobolectricTestRunner.class)
public class CurtainsJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    @Test
    public void selectedCurtainMovesOnTheMesh() {
        SmartUser u = new SmartUser(null);
        HomeAtv home = HomeJobs.home(u);
        View page = HomeJobs.nextTab(u, home, 2, CurtainFgm.class);
        assertEquals("窗帘", ((TextView) u.view(home, R.id.tvMain)).getText().toString());
        RecyclerView list = HomeJobs.list(page.findViewById(R.id.expandList), R.id.mRecycler);
        DeviceBean curtain = HomeJobs.node("A4:C1:38:10:00:03");
        assertEquals(32768, curtain.unitInfoList.get(0).level);
        // the row shows how far it is open (the node's level, inverted)
        u.sure(() -> "50%".equals(HomeJobs.rowText(list, "Living room curtain", R.id.tvInfo)));

        u.tapRow(list, "Living room curtain", -1);
        SeekBar bar = page.findViewById(R.id.mSeekBarHor);
        assertEquals(50, bar.getProgress());
        // "+" twice: the bar moves by 5 a tap, the curtain's level follows (bar inverted)
        u.tap(page.findViewById(R.id.ivJia));
        u.tap(page.findViewById(R.id.ivJia));
        assertEquals(60, bar.getProgress());
        u.sure(() -> curtain.unitInfoList.get(0).level == 40 * 65535 / 100);
        u.sure(() -> "60%".equals(HomeJobs.rowText(list, "Living room curtain", R.id.tvInfo)));
        // "−": the curtain alone moves; the living-room light stays as it was
        u.tap(page.findViewById(R.id.ivJian));
        u.sure(() -> curtain.unitInfoList.get(0).level == 45 * 65535 / 100);
        assertEquals(65535, HomeJobs.node("A4:C1:38:10:00:01").unitInfoList.get(0).level);
    }

    /**
     * A roller shutter (a vertical curtain) in the living room, for this test only: the node placed as the app
     * places a curtain (default groups 0 and 254, the room's 1 and its curtain group 3), its
     * product and device rows on the server.
     */
    private static final String SHUTTER_NODE = "{'mac':'A4:C1:38:10:00:09','name':'Living room shutter','appId':'F119','productId':'0009',"
            + "'companyId':'8008','version':'2.0','rssi':-58,'mesh':'075BCD15','units':[{'name':'Shutter','onoff':true,'level':65535,'groups':[0,254,1,3]}]}";
    private static final String SHUTTER_PRODUCT = "{'appId':61721,'productId':9,'companyId':32776,'deviceType':'1860','functions':[2,3],"
            + "'attributes':{'units':1,'switches':1,'curtainType':'rollerShutter'}}";
    private static final String SHUTTER_DEVICE = "{'id':39,'meshId':123456789,'groupId':'0,254,1,3','mac':'A4:C1:38:10:00:09','deviceName':'Living room shutter',"
            + "'appId':61721,'productId':9,'companyId':32776,'versionMajor':2,'versionMinor':0,'deviceType':'1860','unitSize':1,'roomId':20,"
            + "'deviceUnitList':[{'unitId':3900,'groupId':'0,254,1,3','unitIndex':0,'unitName':'Shutter','mac':'A4:C1:38:10:00:09','roomId':20}]}";

    /** Two more shutters beside it (name, last MAC byte, device id): the loop drives two of the three. */
    private static final String[][] MORE_SHUTTERS = {{"blind", "0A", "38"}, {"screen", "0B", "37"}};

    private static String shutter(String row, String[] more) {
        return row.replace("shutter", more[0]).replace("00:09", "00:" + more[1]).replace("39", more[2]);
    }

    @Test
    public void aShutterOnTheVerticalTabTheTabStaysAndTheDebugLoopRunsIt() throws Exception {
        JSONObject mesh = new JSONObject(new String(Files.readAllBytes(Paths.get("../stubs/connectedmesh/mesh-nodes.json")), StandardCharsets.UTF_8));
        mesh.getJSONArray("nodes").put(new JSONObject(SHUTTER_NODE));
        for (String[] more : MORE_SHUTTERS) mesh.getJSONArray("nodes").put(new JSONObject(shutter(SHUTTER_NODE, more)));
        File nodes = File.createTempFile("mesh-nodes-shutter", ".json");
        Files.write(nodes.toPath(), mesh.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("mesh.nodes", nodes.getPath());
        try {
            SmartUser u = new SmartUser(null);
            Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
            SmartUser.cloud.store().insert("deviceType", gson.fromJson(SHUTTER_PRODUCT, Map.class));
            SmartUser.cloud.store().insert("device", gson.fromJson(SHUTTER_DEVICE, Map.class));
            for (String[] more : MORE_SHUTTERS) SmartUser.cloud.store().insert("device", gson.fromJson(shutter(SHUTTER_DEVICE, more), Map.class));
            // an engineer's account: the server gives it permissions 1; his homes list shows each home with its id
            SmartUser.cloud.store().find("user", Map.of("phone", "13800000001")).get(0).put("permissions", 1);
            UserInfoAtv homes = u.homes("13800000001", "123456");
            u.pickHome(homes, "m_Home(123456789)");
            u.back(homes);
            HomeAtv home = u.next(HomeAtv.class, 20000);

            // the vertical tab lists the shutters alone; the bar sets how far the chosen one is open
            View page = curtainTab(u, home);
            u.tap(page.findViewById(R.id.llVer));
            RecyclerView list = HomeJobs.list(page.findViewById(R.id.expandList), R.id.mRecycler);
            u.sure(() -> "0%".equals(HomeJobs.rowText(list, "Living room shutter", R.id.tvInfo)));
            assertNull(HomeJobs.rowText(list, "Living room curtain", R.id.tvName));
            u.tapRow(list, "Living room shutter", -1);
            HomeJobs.layout(home);
            HomeJobs.touch(u, page.findViewById(R.id.vSeekBar));
            DeviceBean shutter = HomeJobs.node("A4:C1:38:10:00:09");
            u.sure(() -> shutter.unitInfoList.get(0).level == 32767);
            u.sure(() -> "50%".equals(HomeJobs.rowText(list, "Living room shutter", R.id.tvInfo)));
            assertEquals(32768, HomeJobs.node("A4:C1:38:10:00:03").unitInfoList.get(0).level);

            // the next start opens the curtain page on the vertical tab
            u.restart(Splash2Activity.class);
            home = u.next(HomeAtv.class, 20000);
            page = curtainTab(u, home);
            assertTrue(page.findViewById(R.id.imgVer).isSelected());
            RecyclerView list2 = HomeJobs.list(page.findViewById(R.id.expandList), R.id.mRecycler);
            u.sure(() -> HomeJobs.rowText(list2, "Living room shutter", R.id.tvName) != null);

            // the engineer's long press on the scene button: the debug screen's loop opens and closes the two chosen shutters
            u.tapRow(list2, "Living room shutter", -1);
            u.tapRow(list2, "Living room blind", -1);
            View ai = page.findViewById(R.id.ivAI);
            assertTrue(ai.isShown());
            ai.performLongClick();
            DebugAct debug = u.next(DebugAct.class, 10000);
            u.tap(SmartUser.text(debug.getWindow().getDecorView(), "Curtain open/close loop"));
            // no interval: the loop does not start
            DeviceBean shutter2 = HomeJobs.node("A4:C1:38:10:00:09");
            DeviceBean blind = HomeJobs.node("A4:C1:38:10:00:0A");
            TextView runs = u.inDialog(R.id.tvMsg);
            u.tap(u.inDialog(R.id.btnSure));
            assertFalse(runs.getText().toString().startsWith("当前运行次数"));
            assertEquals(65535, shutter2.unitInfoList.get(0).level);
            u.type(u.inDialog(R.id.edtTimer), "2000");
            u.tap(u.inDialog(R.id.btnSure));
            u.sure(() -> shutter2.unitInfoList.get(0).level == 0 && blind.unitInfoList.get(0).level == 0 && runs.getText().toString().equals("当前运行次数：2"));
            u.sure(() -> shutter2.unitInfoList.get(0).level == 65535 && blind.unitInfoList.get(0).level == 65535 && runs.getText().toString().equals("当前运行次数：3"));
            // cancelled: the loop stops
            u.tap(u.inDialog(R.id.btnCancel));
            String last = runs.getText().toString();
            u.waitFor(() -> false, 2500);
            assertEquals(last, runs.getText().toString());
            assertEquals(32768, HomeJobs.node("A4:C1:38:10:00:03").unitInfoList.get(0).level);
            // closed with back: the loop stops too
            u.tap(SmartUser.text(debug.getWindow().getDecorView(), "Curtain open/close loop"));
            TextView runs2 = u.inDialog(R.id.tvMsg);
            u.type(u.inDialog(R.id.edtTimer), "500");
            u.tap(u.inDialog(R.id.btnSure));
            u.sure(() -> runs2.getText().toString().equals("当前运行次数：2"));
            u.dialog().onBackPressed();
            String shown = runs2.getText().toString();
            u.waitFor(() -> false, 1500);
            assertEquals(shown, runs2.getText().toString());
        } finally {
            System.clearProperty("mesh.nodes");
            nodes.delete();
        }
    }

    /** HomeAtv's curtain page (two pages on). */
    private static View curtainTab(SmartUser u, HomeAtv home) {
        return HomeJobs.nextTab(u, home, 2, CurtainFgm.class);
    }
}
