package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace.ChoiceNewDeviceAtv;
import com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace.ChoiceOldDeviceAtv;
import com.calbenor.ble.mgsmart.ui.atv.engineer.devreplace.ReplaceDevAct;
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Replace a failed device (SS → ChoiceOldDeviceAtv → ReplaceDevAct → ChoiceNewDeviceAtv). */
@RunWith(RobolectricTestRunner.class)
public class ReplaceDeviceJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }

    static final String OLD_MAC = "A4:C1:38:10:00:01", NEW_MAC = NewDevicesJobTest.NEW_MAC, PANEL_MAC = "A4:C1:38:10:00:04";
    static final int SCENE = 7;

    /**
     * m_Home's living-room light (server device 30, groups 0, 255, 1 and 2) is in the scene "Evening" at
     * half brightness, and key 1 of the wall panel (device 33) switches it.
     */
    static void lightInASceneAndOnAPanelKey() {
        Map<String, Object> item = new HashMap<>(Map.of("deviceId", 30, "switchType", true, "deviceBrightness", 32768, "deviceTemperature", 20000));
        SmartUser.cloud.store().insert("scene", new HashMap<>(Map.of("meshId", 123456789, "sceneName", "Evening",
                "scenarioId", SCENE, "sceneDeviceList", List.of(item))));
        SmartUser.cloud.store().insert("panelConfig", new HashMap<>(Map.of("panelId", 33, "btnIndex", 0, "btnName", "1",
                "btnType", 1, "funType", 1, "allId", 30, "para", 6, "delayTime", 3000)));
    }

    /** A new light is added first (NewDevAtv); then, from the homes screen: system settings → replace. */
    static ChoiceOldDeviceAtv replaceScreen(SmartUser u) {
        HomeAtv home = u.home("13800000001", "123456");
        SettingMainAtv settings = NewDevicesJobTest.settings(u, home);
        u.back(NewDevicesJobTest.addNewLight(u, settings));
        u.back(settings);
        u.tap(u.view(home, R.id.ivLogo));
        UserInfoAtv homes = u.next(UserInfoAtv.class, 10000);
        u.tap(u.view(homes, R.id.tvSystemSetting));
        SystemSettingAtv ss = u.next(SystemSettingAtv.class, 5000);
        u.tap(u.view(ss, R.id.llReplace));
        return u.next(ChoiceOldDeviceAtv.class, 5000);
    }

    /** ReplaceDevAct → cvAdd → ChoiceNewDeviceAtv: the user picks the new node, which comes back as the result. */
    static void pickNew(SmartUser u, ReplaceDevAct replace, String name) {
        u.tap(u.view(replace, R.id.cvAdd));
        Intent asked = shadowOf(replace).peekNextStartedActivityForResult().intent;
        ChoiceNewDeviceAtv choice = u.next(ChoiceNewDeviceAtv.class, 5000);
        u.tapRow(u.view(choice, R.id.mRecyclerRight), name, R.id.mTCheckBox);
        shadowOf(replace).receiveResult(asked, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        u.idle();
    }

    static DeviceBean node(String mac) {
        return NewDevicesJobTest.node(mac);
    }

    /**
     * The new light takes the failed one's place: in the mesh its name, groups, scene and the panel
     * key that switched the old light; on the server the old record (name, room, scenes and panel
     * binding hang on its id) with the new MAC; the old node leaves the mesh.
     */
    @Test
    public void aNewLightTakesTheFailedOnesPlace() {
        SmartUser u = new SmartUser(null);
        lightInASceneAndOnAPanelKey();
        ChoiceOldDeviceAtv old = replaceScreen(u);
        u.tapRow(u.view(old, R.id.mRecyclerRight), "Living room light", R.id.mTCheckBox);
        u.tap(NewDevicesJobTest.shown(u, R.id.btnHintRight));
        ReplaceDevAct replace = u.next(ReplaceDevAct.class, 5000);
        pickNew(u, replace, "New light");
        // the user taps replace once the old device's details have loaded (their loading dialog is gone)
        u.sure(() -> u.dialog() == null);
        u.tap(u.view(replace, R.id.tvMenu));
        u.tap(NewDevicesJobTest.shown(u, R.id.btnHintRight));
        u.sure(() -> replace.isFinishing() && old.isFinishing());

        DeviceBean light = node(NEW_MAC);
        assertEquals("Living room light", light.deviceName);
        assertEquals(Arrays.asList(0, 255, 1, 2), light.unitInfoList.get(0).groupList);
        assertNull(node(OLD_MAC));
        byte[] keys = MeshService.getInstance().vendorKept(PANEL_MAC, "0005:02");
        assertArrayEquals(Util.hexStringToBytesInv(NEW_MAC), Arrays.copyOfRange(keys, 2 + 3, 2 + 9));
        // the scene, recalled from the panel's side, brings the light back to half brightness
        MeshService.getInstance().onoffSet(light.vAddr, 0, false, 0, 0, (byte) 0);
        MeshService.getInstance().sceneRecall(MeshService.broadcast_addr, -1, (byte) SCENE, 0, 0, (byte) 0);
        assertTrue(light.unitInfoList.get(0).onoff);
        assertEquals(32768, light.unitInfoList.get(0).level);

        Map<String, Object> row = NewDevicesJobTest.deviceRow(NEW_MAC);
        assertEquals(30, ((Number) row.get("id")).intValue());
        assertEquals("Living room light", row.get("deviceName"));
        assertEquals(20, ((Number) row.get("roomId")).intValue());
        assertNull(NewDevicesJobTest.deviceRow(OLD_MAC));
        assertEquals(1, SmartUser.cloud.store().find("device", new HashMap<>(Map.of("mac", NEW_MAC))).size());
    }

    /**
     * ReplaceDevAct will not start without a new device, and ChoiceNewDeviceAtv offers only new
     * nodes of the old one's type (a new light is no replacement for a curtain).
     */
    @Test
    public void aReplacementMustBeChosenAndOfTheSameType() {
        SmartUser u = new SmartUser(null);
        ChoiceOldDeviceAtv old = replaceScreen(u);
        u.tapRow(u.view(old, R.id.mRecyclerRight), "Living room curtain", R.id.mTCheckBox);
        u.tap(NewDevicesJobTest.shown(u, R.id.btnHintRight));
        ReplaceDevAct replace = u.next(ReplaceDevAct.class, 5000);
        u.tap(u.view(replace, R.id.tvMenu));
        u.sure(() -> u.dialogSays("请先选择新设备"));
        u.tap(u.view(replace, R.id.cvAdd));
        ChoiceNewDeviceAtv choice = u.next(ChoiceNewDeviceAtv.class, 5000);
        u.waitFor(() -> false, 2000);
        assertNull(SmartUser.text(NewDevicesJobTest.laidOut(u.view(choice, R.id.mRecyclerRight)), "New light"));
        assertEquals("A4:C1:38:10:00:03", SmartUser.cloud.store().byId("device", 32).get("mac"));
        assertTrue(node(NEW_MAC).unitInfoList.get(0).groupList.equals(Arrays.asList(0, 255)));
    }
}
