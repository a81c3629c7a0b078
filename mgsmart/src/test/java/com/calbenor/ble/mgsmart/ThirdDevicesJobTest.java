package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.gateway.GatewayConfigAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.gateway.SyncHomeKitAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.AddThirdDevAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.LifeDevListAct;
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.ThirdDevConfigAtv;
import com.calbenor.ble.mgsmart.ui.fgm.LifeFgm;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.stubs.thirddevices.JieCangDesk;
import com.calbenor.ble.stubs.thirddevices.LeManLiCurtain;
import com.calbenor.ble.stubs.thirddevices.BusDoor;
import com.calbenor.ble.stubs.thirddevices.DreamCurtain;
import com.calbenor.ble.stubs.thirddevices.LiftCabinet;
import com.calbenor.ble.mgsmart.entity.app.third.BaseThirdDevStatus;
import com.calbenor.ble.mgsmart.ui.custom.thirdview.BusDoorView;
import com.calbenor.ble.mgsmart.ui.custom.thirdview.LiftCabinetView;
import com.calbenor.ble.mgsmart.ui.custom.thirdview.TatamiLifterView;
import com.calbenor.ble.mgsmart.ui.custom.thirdview.ThirdCurtainHorView;
import com.calbenor.ble.mgsmart.ui.custom.thirdview.ThirdCurtainVerView;
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Third-party devices added and managed, and their control on the life tab: through the gateway or straight over TCP. */
@RunWith(RobolectricTestRunner.class)
public class ThirdDevicesJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }


    @Test
    public void deviceAddedFromTheLifeListIsTriedSavedAndMappedOnTheGateway() throws Exception {
        SmartUser u = ThirdJobs.user();
        JieCangDesk desk = JieCangDesk.start();
        LifeDevListAct list = ThirdJobs.lifeList(u);
        u.tap(u.view(list, R.id.btnAdd));
        Intent addAsked = ThirdJobs.asked(list);
        AddThirdDevAtv add = u.next(AddThirdDevAtv.class, 10000);
        ThirdJobs.product(u, add, "Lifting desk");
        assertEquals("Lifting desk", ((TextView) u.view(add, R.id.tvProduct)).getText().toString());
        ThirdJobs.fill(u, add, "Study desk", desk.address(), String.valueOf(desk.port()), "");

        // its test commands before it is saved: not on the gateway, so straight to its address; again after leaving
        ThirdDevConfigAtv config = config(u, add);
        u.tapRow(u.view(config, R.id.rvCommand), "上升/左移", -1);
        u.sure(() -> desk.height() == 300 + JieCangDesk.STEP);
        u.tap(u.view(config, R.id.tvBack));
        config = config(u, add);
        u.tapRow(u.view(config, R.id.rvCommand), "下降/右移", -1);
        u.sure(() -> desk.height() == 300);
        u.tap(u.view(config, R.id.tvBack));

        // saved on the server; the gateway is told its address under its id and links to it
        u.tap(u.view(add, R.id.btnSave));
        u.sure(add::isFinishing);
        ThirdJobs.answer(u, list, addAsked, add);
        u.sure(() -> ThirdJobs.rows("Study desk").size() == 1);
        Map<String, Object> row = ThirdJobs.rows("Study desk").get(0);
        assertEquals(103, ((Number) row.get("productId")).intValue());
        assertEquals(desk.port(), ((Number) row.get("devicePort")).intValue());
        u.sure(() -> ("127.0.0.1:" + desk.port()).equals(ThirdJobs.gateway.tcpNames().get(String.valueOf(row.get("id")))));
        // saved without a room: "全部" lists it once
        RecyclerView all = u.view(list, R.id.mRecycler);
        u.sure(() -> SmartUser.text(ThirdJobs.shownList(all), "Study desk") != null);
        assertEquals(1, all.getChildCount());
    }

    @Test
    public void lifeTabRunsTheDeskToTheChosenMemoryThroughTheGateway() throws Exception {
        SmartUser u = ThirdJobs.user();
        JieCangDesk desk = JieCangDesk.start();
        Map<String, Object> row = ThirdJobs.device("Study desk", 103, 0, desk.port(), 20);
        ThirdJobs.gatewayKnows(row);
        View page = lifeTab(u, ThirdJobs.home(u));
        u.sure(() -> SmartUser.text(HomeJobs.list(page, R.id.rvDevice), "Study desk") != null && ThirdJobs.linked(row));
        u.tapRow(HomeJobs.list(page, R.id.rvDevice), "Study desk", -1);

        for (int pos : new int[]{2, 4}) {
            u.tap(page.findViewById(R.id.tvRunRecord));
            ThirdJobs.pick(u, "记忆位置" + pos);
            u.sure(() -> desk.recalled() == pos);
        }
        assertEquals(desk.memory(4), desk.height());
    }

    /** Each control view of the life tab moves the device of its product, through the gateway. */
    @Test
    public void lifeTabControlViewsMoveTheirDevicesThroughTheGateway() throws Exception {
        SmartUser u = ThirdJobs.user();
        JieCangDesk lifter = JieCangDesk.start();
        LiftCabinet cabinet = LiftCabinet.start();
        BusDoor door = BusDoor.start(1);
        LeManLiCurtain blind = LeManLiCurtain.start(1);
        DreamCurtain curtain = DreamCurtain.start(1);
        Map<String, Object> doorRow = ThirdJobs.device("Coach door", 106, 1, door.port(), 20);
        ThirdJobs.gatewayKnows(ThirdJobs.device("Bed lifter", 104, 0, lifter.port(), 20),
                ThirdJobs.device("Wall cabinet", 105, 0, cabinet.port(), 20), doorRow,
                ThirdJobs.device("Roller blind", 102, 1, blind.port(), 20), ThirdJobs.device("Patio curtain", 107, 1, curtain.port(), 20));
        HomeAtv home = ThirdJobs.home(u);
        View page = lifeTab(u, home);

        // the tatami plank held and pushed up: the lifter rises step by step until it is let go
        TatamiLifterView plank = control(u, home, page, "Tatami lifter", "Bed lifter", TatamiLifterView.class);
        View content = plank.findViewById(R.id.rlContent);
        float x = content.getX() + content.getWidth() / 2f, y = content.getY() + content.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        plank.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int[] moved = {0};
        u.sure(() -> {
            plank.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y - 100 - moved[0]++, 0));
            return lifter.height() >= 300 + 2 * JieCangDesk.STEP;
        });
        plank.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y - 100, 0));

        // the cabinet pulled down, then sent to memory 3
        LiftCabinetView cab = control(u, home, page, "Lift cabinet", "Wall cabinet", LiftCabinetView.class);
        u.tap(cab.findViewById(R.id.imgOuter));
        u.sure(() -> cabinet.height() == 0);
        u.tap(cab.findViewById(R.id.tvRunRecord));
        ThirdJobs.pick(u, "记忆位置3");
        u.sure(() -> cabinet.recalled() == 3 && cabinet.height() == cabinet.memory(3));

        // a door tapped: it opens with its partner (1 and 4, the default pairing); tapped again, both close. The door's
        // report comes back to the app through the gateway.
        BusDoorView doors = control(u, home, page, "Bus door", "Coach door", BusDoorView.class);
        u.tap(doors.findViewById(R.id.viewDoor1));
        u.sure(() -> door.door(1) == BusDoor.OPEN && door.door(4) == BusDoor.OPEN && door.door(2) == BusDoor.CLOSED);
        u.sure(() -> received(doorRow) != null && received(doorRow)[6] == BusDoor.OPEN && received(doorRow)[9] == BusDoor.OPEN);
        u.idle(1000);
        u.tap(doors.findViewById(R.id.viewDoor1));
        u.sure(() -> door.door(1) == BusDoor.CLOSED && door.door(4) == BusDoor.CLOSED);

        // the vertical blind's bar touched low down: it runs to 80 %
        ThirdCurtainVerView ver = control(u, home, page, "Accordion curtain", "Roller blind", ThirdCurtainVerView.class);
        View vBar = ver.findViewById(R.id.vSeekBar);
        touch(u, vBar, vBar.getWidth() / 2f, vBar.getHeight() * 0.8f);
        u.sure(() -> blind.percent() == 80);

        // the sliding curtain's bar touched at a third: it runs to the bar's percent
        ThirdCurtainHorView hor = control(u, home, page, "Sliding curtain", "Patio curtain", ThirdCurtainHorView.class);
        android.widget.SeekBar hBar = hor.findViewById(R.id.mSeekBarHor);
        touch(u, hBar, hBar.getWidth() / 3f, hBar.getHeight() / 2f);
        assertTrue(hBar.getProgress() > 0 && hBar.getProgress() < 50);
        u.sure(() -> curtain.percent() == hBar.getProgress());
    }

    /** The life tab of HomeAtv: it shows once a room holds a third-party device. */
    static View lifeTab(SmartUser u, HomeAtv home) {
        TextView tab = u.view(home, R.id.tvMain);
        for (int k = 0; k < 5 && !"生活".equals(tab.getText().toString()); k++) u.tap(u.view(home, R.id.ivNext));
        assertEquals("生活", tab.getText().toString());
        HomeJobs.layout(home);
        return HomeJobs.fragment(home, LifeFgm.class).getView();
    }

    /** The product's tab picked, its device ticked: the control view the life tab shows for it. */
    static <T extends View> T control(SmartUser u, HomeAtv home, View page, String product, String device, Class<T> c) {
        com.google.android.material.tabs.TabLayout tabs = page.findViewById(R.id.tabLayout);
        com.google.android.material.tabs.TabLayout.Tab[] tab = new com.google.android.material.tabs.TabLayout.Tab[1];
        u.sure(() -> {
            for (int k = 0; k < tabs.getTabCount(); k++)
                if (SmartUser.text(tabs.getTabAt(k).getCustomView(), product) != null) tab[0] = tabs.getTabAt(k);
            return tab[0] != null;
        });
        u.tap(tab[0].view);
        u.tapRow(HomeJobs.list(page, R.id.rvDevice), device, -1);
        HomeJobs.layout(home);
        Object[] shown = new Object[1];
        u.sure(() -> (shown[0] = shown(page, c)) != null);
        return c.cast(shown[0]);
    }

    private static <T extends View> T shown(View v, Class<T> c) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof android.view.ViewGroup)
            for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
                T t = shown(((android.view.ViewGroup) v).getChildAt(k), c);
                if (t != null) return t;
            }
        return null;
    }

    /** A finger's tap at (x, y) of a view. */
    private static void touch(SmartUser u, View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        u.idle();
    }

    /** The device's last report the app took from the gateway (null: none yet). */
    private static Byte[] received(Map<String, Object> row) {
        try {
            for (Object s : (java.util.List<?>) SmartUser.field(GatewayUtil.class, "mThirdDevStatusList").get(GatewayUtil.Companion.getINSTANCE())) {
                BaseThirdDevStatus status = (BaseThirdDevStatus) s;
                if (status.getId() == ((Number) row.get("id")).longValue()) return status.getLastReceiveData();
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** The saved device's command screen: the TCP fallback and the gateway both keep their socket callbacks. */
    @Test
    public void afterADirectSendTheGatewaysPushStillReachesTheCommandScreen() throws Exception {
        SmartUser u = ThirdJobs.user();
        JieCangDesk desk = JieCangDesk.start();
        Map<String, Object> row = ThirdJobs.device("Study desk", 103, 0, desk.port(), 20);
        LifeDevListAct list = ThirdJobs.lifeList(u);

        // not yet on the gateway: straight over TCP
        AddThirdDevAtv edit = edit(u, list, "Study desk");
        ThirdDevConfigAtv config = config(u, edit);
        u.tapRow(u.view(config, R.id.rvCommand), "上升/左移", -1);
        u.sure(() -> desk.height() == 300 + JieCangDesk.STEP);
        u.tap(u.view(config, R.id.tvBack));
        u.tap(u.view(edit, R.id.btnSave));
        u.sure(edit::isFinishing);
        ThirdJobs.answer(u, list, editAsked, edit);
        u.sure(() -> ThirdJobs.gateway.tcpNames().containsKey(String.valueOf(row.get("id"))));

        // on the gateway: through it, and the desk's answer comes back on the gateway's TCP link
        ThirdDevConfigAtv config2 = config(u, edit(u, list, "Study desk"));
        u.tap(u.view(config2, R.id.btnConnect));
        u.sure(() -> ((CardView) u.view(config2, R.id.cvState)).getCardBackgroundColor().getDefaultColor() == android.graphics.Color.GREEN);
        u.tapRow(u.view(config2, R.id.rvCommand), "下降/右移", -1);
        u.sure(() -> desk.height() == 300);
        TextView msg = u.view(config2, R.id.tvMsg);
        u.sure(() -> msg.getText().toString().replace(" ", "").equals("F2F20103012C0F407E"));
    }

    /** A bus door's test commands: "初始化设备" goes to the door's own id, the broadcast learning to id 0 (all doors). */
    @Test
    public void busDoorsInitGoesToItsOwnIdAndTheBroadcastToAll() throws Exception {
        SmartUser u = ThirdJobs.user();
        BusDoor door = BusDoor.start(3);
        ThirdJobs.device("Coach door", 106, 3, door.port(), 20);
        ThirdDevConfigAtv config = config(u, edit(u, ThirdJobs.lifeList(u), "Coach door"));
        u.tapRow(u.view(config, R.id.rvCommand), "初始化设备", -1);
        u.sure(() -> door.frames().size() == 1);
        assertEquals(0x05, door.frames().get(0)[3]);
        assertEquals(3, door.frames().get(0)[2]);
        u.tapRow(u.view(config, R.id.rvCommand), "广播初始化学习", -1);
        u.sure(() -> door.frames().size() == 2);
        assertEquals(0, door.frames().get(1)[2]);
    }

    @Test
    public void addScreenRefusesBadFieldsAndKeepsTheHexIdItsFramesCarry() throws Exception {
        SmartUser u = ThirdJobs.user();
        LeManLiCurtain curtain = LeManLiCurtain.start(0x0A);
        String port = String.valueOf(curtain.port());
        HomeAtv home = ThirdJobs.home(u);
        u.tap(u.view(home, R.id.ivLogo));
        UserInfoAtv me = u.next(UserInfoAtv.class, 10000);
        u.tap(u.view(me, R.id.tvSystemSetting));
        u.tap(u.view(u.next(SystemSettingAtv.class, 10000), R.id.addTPOS));
        AddThirdDevAtv add = u.next(AddThirdDevAtv.class, 10000);
        ThirdJobs.product(u, add, "Accordion curtain");
        assertEquals("01", ((TextView) u.view(add, R.id.edtId)).getText().toString());

        // no name, a bad address, no port, an id that is not hex: nothing is saved, the screen stays
        String[][] refused = {{"", "127.0.0.1", port, "0A"}, {"Blind", "1..2.3", port, "0A"}, {"Blind", "127.0.0.1", "", "0A"},
                {"Blind", "127.0.0.1", port, "G1"}};
        for (String[] f : refused) {
            ThirdJobs.fill(u, add, f[0], f[1], f[2], f[3]);
            u.tap(u.view(add, R.id.btnSave));
            u.tap(u.view(add, R.id.tvConfig));
            u.waitFor(() -> false, 1000);
            assertFalse(add.isFinishing());
            assertTrue(ThirdJobs.rows("Blind").isEmpty());
        }

        // the hex id 0A: the motor with that id takes the test commands, and the server keeps 10
        ThirdJobs.fill(u, add, "Blind", "127.0.0.1", port, "0A");
        ThirdDevConfigAtv config = config(u, add);
        u.tapRow(u.view(config, R.id.rvCommand), "上行", -1);
        u.sure(() -> "up".equals(curtain.motion()));
        u.tapRow(u.view(config, R.id.rvCommand), "停止", -1);
        u.sure(() -> "stopped".equals(curtain.motion()));
        u.tap(u.view(config, R.id.tvBack));
        u.tap(u.view(add, R.id.btnSave));
        u.sure(add::isFinishing);
        assertEquals(10, ((Number) ThirdJobs.rows("Blind").get(0).get("deviceId")).intValue());
    }

    @Test
    public void lifeListMovesAndDeletesDevicesAndTheGatewayFollows() throws Exception {
        SmartUser u = ThirdJobs.user();
        JieCangDesk desk = JieCangDesk.start(), other = JieCangDesk.start();
        Map<String, Object> kept = ThirdJobs.device("Study desk", 103, 0, desk.port(), -1);
        ThirdJobs.device("Hall desk", 103, 0, other.port(), -1);
        LifeDevListAct list = ThirdJobs.lifeList(u);
        RecyclerView rows = u.view(list, R.id.mRecycler);

        // moved: checked, then a room picked in the dialog
        u.tap(u.view(list, R.id.tvMenu));
        ThirdJobs.pick(u, "更改房间");
        u.tapRow(rows, "Study desk", R.id.cbThirdDev);
        u.tap(u.view(list, R.id.rlBtn));
        u.tapRow(NewDevicesJobTest.shown(u, R.id.mRecycler), "Bedroom", -1);
        u.sure(() -> Long.valueOf(21).equals(SmartUser.cloud.store().byId("thirdPartyDevice", kept.get("id")).get("roomId")));

        // deleted once the user confirms; the gateway is told the devices left
        u.tap(u.view(list, R.id.tvMenu));
        u.tap(u.view(list, R.id.tvMenu));
        ThirdJobs.pick(u, "删除");
        u.tapRow(rows, "Hall desk", R.id.btnDel);
        u.tap(u.inDialog(R.id.btnHintRight));
        u.sure(() -> ThirdJobs.rows("Hall desk").isEmpty());
        u.sure(() -> ThirdJobs.gateway.tcpNames().keySet().equals(java.util.Set.of(String.valueOf(kept.get("id")))));
    }

    /** The gateway page reads the gateway over the mesh and at its address, sets its network, syncs to it. */
    @Test
    public void gatewayPageShowsTheGatewaySetsItsNetworkAndSyncsIt() throws Exception {
        String nodes = System.getProperty("mesh.nodes");
        System.setProperty("mesh.nodes", ThirdJobs.meshWithGateway());
        try {
            SmartUser u = ThirdJobs.user();
            JieCangDesk desk = JieCangDesk.start();
            Map<String, Object> row = ThirdJobs.device("Study desk", 103, 0, desk.port(), 20);
            GatewayConfigAtv g = NewDevicesJobTest.setting(u, ThirdJobs.home(u), "网关设置", GatewayConfigAtv.class);
            // its address from the gateway node, its version from the gateway itself
            u.sure(() -> "127.0.0.1".equals(((TextView) u.view(g, R.id.tvIP)).getText().toString()));
            u.sure(() -> ((TextView) u.view(g, R.id.tvGatewayVersion)).getText().toString().matches("V1\\.\\d+"));

            // newer firmware on the server: the upgrade started on the gateway; it restarts without answering, the
            // app polls its state after its read time-out and shows the offered version once the gateway is ready
            TextView version = u.view(g, R.id.tvGatewayVersion);
            String next = "V1." + (Integer.parseInt(version.getText().toString().substring(3)) + 2);
            Map<String, Object> firmware = new java.util.LinkedHashMap<>();
            firmware.put("appId", ThirdJobs.GATEWAY_APP_ID);
            firmware.put("versionMajor", 1);
            firmware.put("versionMinor", Integer.parseInt(next.substring(3)));
            firmware.put("fileName", "gateway-" + next + ".bin");
            SmartUser.cloud.store().insert("firmwareVersion", firmware);
            u.tap(u.view(g, R.id.llUpdate));
            u.sure(() -> u.dialogSays("发现新的网关系统:" + next + ",是否马上更新？"));
            u.tap(u.inDialog(R.id.btnHintRight));
            assertTrue(u.waitFor(() -> next.equals(version.getText().toString()), 60000));

            // the gateway switched off over the mesh
            u.sure(() -> ((android.widget.CompoundButton) u.view(g, R.id.swSwitch)).isChecked());
            u.tap(u.view(g, R.id.swSwitch));
            u.sure(() -> !HomeJobs.node(ThirdJobs.GATEWAY_MAC).unitInfoList.get(0).onoff);

            // the scenes and the third-party devices synced to the gateway
            u.tap(u.view(g, R.id.llSync));
            u.sure(() -> "[]".equals(ThirdJobs.gateway.sceneConfig()));
            u.tap(u.view(g, R.id.llTcpSync));
            u.sure(() -> ThirdJobs.gateway.tcpNames().containsKey(String.valueOf(row.get("id"))));

            // wired, static address: the node takes it, and once it reports it the server keeps it
            u.tap(u.view(g, R.id.llWifi));
            u.tap(u.inDialog(R.id.btnCableMode));
            u.tap(u.inDialog(R.id.btnStaticMode));
            u.type(u.inDialog(R.id.edtIpAddress), "127.0.0.1");
            u.type(u.inDialog(R.id.edtRouter), "127.0.0.1");
            u.type(u.inDialog(R.id.edtSubnetMark), "255.0.0.0");
            u.tap(u.inDialog(R.id.btnSure));
            u.sure(() -> "255.0.0.0".equals(SmartUser.cloud.store().rows("gatewayConfig").get(0).get("subnetMask")));

            // the HomeKit list: the home's groups and devices, saved on the gateway
            u.tap(u.view(g, R.id.llSyncHomeKit));
            SyncHomeKitAtv kit = u.next(SyncHomeKitAtv.class, 10000);
            u.sure(() -> SmartUser.text(HomeJobs.list(kit.getWindow().getDecorView(), R.id.mRecyclerLeft), "全屋") != null);
            u.tap(u.view(kit, R.id.tvMenu));
            u.sure(() -> ThirdJobs.gateway.localModeConfig().contains("Living room light"));
        } finally {
            if (nodes == null) System.clearProperty("mesh.nodes");
            else System.setProperty("mesh.nodes", nodes);
        }
    }

    private static Intent editAsked;

    /** The life list in edit mode: the device's row opens its edit screen. */
    static AddThirdDevAtv edit(SmartUser u, LifeDevListAct list, String name) {
        u.tap(u.view(list, R.id.tvMenu));
        ThirdJobs.pick(u, "编辑");
        RecyclerView rows = u.view(list, R.id.mRecycler);
        u.tapRow(rows, name, R.id.llDevName);
        editAsked = ThirdJobs.asked(list);
        AddThirdDevAtv edit = u.next(AddThirdDevAtv.class, 10000);
        u.sure(() -> ((TextView) u.view(edit, R.id.edtDeviceName)).getText().toString().equals(name));
        return edit;
    }

    static ThirdDevConfigAtv config(SmartUser u, AddThirdDevAtv add) {
        u.tap(u.view(add, R.id.tvConfig));
        return u.next(ThirdDevConfigAtv.class, 10000);
    }
}
