package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.device.NewDevAtv;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

/** New devices, from the home screen's settings entry. */
@RunWith(RobolectricTestRunner.class)
public class NewDevicesJobTest {
    static final String NEW_MAC = "A4:C1:38:10:00:06";

    /** HomeAtv → ivEdit (shown once connected) → SettingMainAtv. */
    static SettingMainAtv settings(SmartUser u, HomeAtv home) {
        u.sure(() -> u.view(home, R.id.ivEdit).getVisibility() == android.view.View.VISIBLE);
        u.tap(u.view(home, R.id.ivEdit));
        return u.next(SettingMainAtv.class, 10000);
    }

    static DeviceBean node(String mac) {
        for (DeviceBean d : MeshService.getInstance().API_get_list()) {
            if (d.btAddrStr.equals(mac)) return d;
        }
        return null;
    }

    static Map<String, Object> deviceRow(String mac) {
        for (Map<String, Object> r : SmartUser.cloud.store().rows("device")) {
            if (mac.equals(r.get("mac"))) return r;
        }
        return null;
    }

    /** The view id in the last shown of the dialogs showing that hold it (a progress dialog may show over it). */
    @SuppressWarnings("unchecked")
    static <T extends android.view.View> T shown(SmartUser u, int id) {
        android.view.View[] v = new android.view.View[1];
        u.sure(() -> {
            java.util.List<android.app.Dialog> all = org.robolectric.shadows.ShadowDialog.getShownDialogs();
            for (int k = all.size() - 1; k >= 0; k--) {
                if (all.get(k).isShowing() && (v[0] = all.get(k).findViewById(id)) != null) return true;
            }
            return false;
        });
        return (T) v[0];
    }

    /** NewDevAtv: the add button, the scan dialog lists the discoverable node, the user picks it. */
    static NewDevAtv addNewLight(SmartUser u, SettingMainAtv s) {
        // the server holds no record of it yet, as in the data file (an earlier test in this JVM may have saved it)
        Map<String, Object> old = deviceRow(NEW_MAC);
        if (old != null) SmartUser.cloud.store().remove("device", old.get("id"));
        u.tapRow(u.view(s, R.id.mRecycler), "新增设备", -1);
        NewDevAtv atv = u.next(NewDevAtv.class, 10000);
        u.tap(u.view(atv, R.id.btnAdd));
        u.tapRow(shown(u, R.id.mRecycler), NEW_MAC, -1);
        u.sure(() -> node(NEW_MAC) != null && deviceRow(NEW_MAC) != null && !node(NEW_MAC).unitInfoList.get(0).groupList.isEmpty());
        return atv;
    }

    @Test
    public void addRenameAndDeleteANewDevice() {
        SmartUser u = new SmartUser(null);
        NewDevAtv atv = addNewLight(u, settings(u, u.home("13800000001", "123456")));
        // joined with a light's default groups, saved on the server outside any room
        assertEquals(Arrays.asList(0, 255), node(NEW_MAC).unitInfoList.get(0).groupList);
        assertEquals(-1, ((Number) deviceRow(NEW_MAC).get("roomId")).intValue());
        RecyclerView list = u.view(atv, R.id.mRecycler);
        u.tapRow(list, "New light", R.id.ivEditName);
        u.type(shown(u, R.id.edtName), "Desk lamp");
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> "Desk lamp".equals(deviceRow(NEW_MAC).get("deviceName")) && "Desk lamp".equals(node(NEW_MAC).deviceName));
        u.tapRow(list, "Desk lamp", R.id.btnDel);
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> deviceRow(NEW_MAC) == null && node(NEW_MAC) == null);
    }

    /** EditDeviceDialog's checks: a name must be given and fit the mesh's 30 bytes; the server keeps the old one. */
    @Test
    public void emptyOrLongDeviceNamesAreRefused() {
        SmartUser u = new SmartUser(null);
        NewDevAtv atv = addNewLight(u, settings(u, u.home("13800000001", "123456")));
        u.tapRow(u.view(atv, R.id.mRecycler), "New light", R.id.ivEditName);
        u.type(shown(u, R.id.edtName), "");
        u.tap(shown(u, R.id.btnSure));
        u.type(shown(u, R.id.edtName), "一二三四五六七八九十一");
        u.tap(shown(u, R.id.btnSure));
        assertTrue(shown(u, R.id.edtName).isShown());
        u.waitFor(() -> false, 1500);
        assertEquals("New light", deviceRow(NEW_MAC).get("deviceName"));
    }

    static final String SPARE = "A4:C1:38:10:00:0D", CURTAIN = "A4:C1:38:10:00:09", DRIVER = "A4:C1:38:10:00:0B";

    /** A user on a test-only simulated mesh (src/test/resources, stubs/connectedmesh format). */
    static SmartUser userOn(String meshFile) {
        try {
            System.setProperty("mesh.nodes", new java.io.File(NewDevicesJobTest.class.getResource("/" + meshFile).toURI()).getPath());
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new SmartUser(null);
    }

    @After
    public void defaultMesh() {
        SmartUser.end();
        System.clearProperty("mesh.nodes");
    }

    /** The home screen's settings, then the entry of that name: the screen it opens. */
    static <T extends android.app.Activity> T setting(SmartUser u, HomeAtv home, String entry, Class<T> screen) {
        u.tapRow(u.view(settings(u, home), R.id.mRecycler), entry, -1);
        return u.next(screen, 10000);
    }

    static NewDevAtv openNewDevices(SmartUser u) {
        return setting(u, u.home("13800000001", "123456"), "新增设备", NewDevAtv.class);
    }

    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** NewDevAtv → add: once the scan lists these nodes, "add all"; they join and are saved. */
    static NewDevAtv addAll(SmartUser u, String... macs) {
        NewDevAtv atv = openNewDevices(u);
        u.tap(u.view(atv, R.id.btnAdd));
        RecyclerView found = shown(u, R.id.mRecycler);
        u.sure(() -> Arrays.stream(macs).allMatch(m -> SmartUser.text(laidOut(found), m) != null));
        u.tap(shown(u, R.id.btnEnter));
        u.sure(() -> Arrays.stream(macs).allMatch(m -> node(m) != null && deviceRow(m) != null && !node(m).unitInfoList.get(0).groupList.isEmpty()));
        return atv;
    }

    /** Add all: each node joins with its type's default groups, is saved on the server, and the list counts them by type. */
    @Test
    public void addAllJoinsEveryNodeAndListsThemByType() {
        SmartUser u = userOn("mesh-new-devices.json");
        NewDevAtv atv = addAll(u, NEW_MAC, SPARE, CURTAIN, DRIVER);
        assertEquals(Arrays.asList(0, 255), node(SPARE).unitInfoList.get(0).groupList);
        assertEquals(Arrays.asList(0, 254), node(CURTAIN).unitInfoList.get(0).groupList);
        assertEquals("1860", deviceRow(CURTAIN).get("deviceType"));
        RecyclerView types = u.view(atv, R.id.mRecyclerLeft);
        u.sure(() -> "3".equals(HomeJobs.rowText(types, "灯光", R.id.tvBleCount)) && "1".equals(HomeJobs.rowText(types, "窗帘", R.id.tvBleCount)));
    }

    static android.widget.PopupWindow detailPop;

    /** Long-press on a row: the device's detail popup (closed first if it shows another device). */
    static android.view.View detail(SmartUser u, RecyclerView list, String name) {
        android.view.View[] row = new android.view.View[1];
        u.sure(() -> {
            laidOut(list);
            for (int k = 0; k < list.getChildCount(); k++) if (SmartUser.text(list.getChildAt(k), name) != null) row[0] = list.getChildAt(k);
            return row[0] != null;
        });
        if (detailPop != null && detailPop.isShowing()) detailPop.dismiss();
        row[0].performLongClick();
        u.idle();
        detailPop = latestPopup();
        assertTrue(detailPop.isShowing());
        return detailPop.getContentView();
    }

    static android.widget.PopupWindow latestPopup() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * PopDevDetail: a driver's maximum output from the wheel (20 V of 40 = half the range) reaches
     * the node; a curtain is told to reverse; a light's colour-temperature function is switched off
     * on the server (EditDevFunAtv); a rename reaches the mesh and the server.
     */
    @Test
    public void deviceDetailSetsOutputCurtainDirectionFunctionsAndName() {
        SmartUser u = userOn("mesh-new-devices.json");
        NewDevAtv atv = addAll(u, NEW_MAC, SPARE, CURTAIN, DRIVER);
        RecyclerView list = u.view(atv, R.id.mRecycler);
        android.view.View pop = detail(u, list, "New driver");
        u.tap(pop.findViewById(R.id.llOutput));
        android.widget.PopupWindow wheel = latestPopup();
        ((com.calbenor.ble.mgsmart.ui.custom.numberpick.NumberPicker) wheel.getContentView().findViewById(R.id.mPickWheel)).setValue(11);
        wheel.dismiss();
        u.idle();
        assertEquals(32767, MeshService.getInstance().configLightnessRangeGet(node(DRIVER).vAddr, 0));
        assertEquals("20 V", ((android.widget.TextView) pop.findViewById(R.id.tvOutput)).getText().toString());

        pop = detail(u, list, "New curtain");
        u.tap(pop.findViewById(R.id.tvCurtainSet));
        assertTrue(MeshService.getInstance().vendorKept(CURTAIN, "1004") != null);

        pop = detail(u, list, "Spare light");
        u.tap(pop.findViewById(R.id.tvFunctions));
        com.calbenor.ble.mgsmart.ui.atv.setting.device.EditDevFunAtv fun = u.next(com.calbenor.ble.mgsmart.ui.atv.setting.device.EditDevFunAtv.class, 5000);
        android.widget.CompoundButton ctl = u.<android.view.View>view(fun, R.id.swCtl).findViewById(R.id.switchView);
        assertTrue(ctl.isChecked());
        u.tap(ctl);
        u.sure(() -> "2,3".equals(deviceRow(SPARE).get("functionIds")));
        u.back(fun);

        pop = detail(u, list, "Spare light");
        u.tap(pop.findViewById(R.id.tvName));
        u.type(shown(u, R.id.edtName), "Hall light");
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> "Hall light".equals(deviceRow(SPARE).get("deviceName")) && "Hall light".equals(node(SPARE).deviceName));
    }

    static final String SENSOR = "A4:C1:38:10:00:0A", GATEWAY = "A4:C1:38:10:00:0C";

    /**
     * FindLowPowerDialog: a low-power sensor and a gateway are each offered in their own prompt, not
     * in the list. A declined sensor is not offered again while the scan goes on (the gateway is);
     * accepted, each joins and is saved with its type; a new scan offers the sensor again.
     */
    @Test
    public void lowPowerNodesAndGatewaysJoinThroughTheirPrompt() {
        SmartUser u = userOn("mesh-low-power.json");
        NewDevAtv atv = openNewDevices(u);
        u.tap(u.view(atv, R.id.btnAdd));
        u.sure(() -> u.dialogSays("发现一个低功耗蓝牙设备"));
        assertEquals(SENSOR, ((android.widget.TextView) shown(u, R.id.tvMac)).getText().toString());
        u.tap(shown(u, R.id.btnCancel));
        u.sure(() -> u.dialogSays("发现一个网关设备"));
        assertEquals(GATEWAY, ((android.widget.TextView) shown(u, R.id.tvMac)).getText().toString());
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> node(GATEWAY) != null && deviceRow(GATEWAY) != null);
        assertEquals("1280", deviceRow(GATEWAY).get("deviceType"));
        assertTrue(node(SENSOR) == null && deviceRow(SENSOR) == null);

        u.tap(u.view(atv, R.id.btnAdd));
        u.sure(() -> u.dialogSays("发现一个低功耗蓝牙设备"));
        u.tap(shown(u, R.id.btnSure));
        u.sure(() -> node(SENSOR) != null && deviceRow(SENSOR) != null);
        assertEquals("1344", deviceRow(SENSOR).get("deviceType"));
    }

    /** A node on the server that the mesh no longer has is offline: no rename; delete asks to force it off the server. */
    @Test
    public void anOfflineDeviceIsForceDeleted() {
        SmartUser u = new SmartUser(null);
        Map<String, Object> broken = new java.util.HashMap<>(Map.of("meshId", 123456789, "mac", "A4:C1:38:10:00:0F",
                "deviceName", "Broken light", "appId", 61697, "productId", 2, "companyId", 32776, "deviceType", "1984",
                "unitSize", 1, "roomId", -1));
        SmartUser.cloud.store().insert("device", broken);
        NewDevAtv atv = openNewDevices(u);
        RecyclerView list = u.view(atv, R.id.mRecycler);
        u.tapRow(list, "Broken light", R.id.ivEditName);
        assertTrue(u.dialog() == null || u.dialog().findViewById(R.id.edtName) == null);
        u.tapRow(list, "Broken light", R.id.btnDel);
        assertTrue(u.dialogSays("当前设备已离线，是否将其强制从网络中删除？"));
        u.tap(shown(u, R.id.btnHintRight));
        u.sure(() -> deviceRow("A4:C1:38:10:00:0F") == null && SmartUser.text(laidOut(list), "Broken light") == null);
    }
}
