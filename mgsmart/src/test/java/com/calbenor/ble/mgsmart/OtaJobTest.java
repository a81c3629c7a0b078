package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.calbenor.ble.mgsmart.ui.atv.setting.ota.OtaDetailAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.ota.OtaListAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.system.SystemSettingAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.stubs.gatt.OtaGattDevice;
import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** Firmware upgrade (SS → OtaListAtv → OtaDetailAtv): the server's firmware to the node over GATT. */
@RunWith(RobolectricTestRunner.class)
public class OtaJobTest {
    /** The test's screens close and what they posted runs or is dropped before the next test. */
    @After
    public void end() {
        SmartUser.end();
    }

    static final String LIGHT = "A4:C1:38:10:00:01";

    /** The server offers firmware 1.4 of the living-room light's product (appId 0xF101), this image. */
    private static void publish(byte[] image) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("appId", 0xF101);
        row.put("versionMajor", 1);
        row.put("versionMinor", 4);
        row.put("fileName", "light-1.4.bin");
        row.put("descriptions", "Smoother dimming");
        SmartUser.cloud.store().insert("firmwareVersion", row);
        if (image != null) SmartUser.cloud.putFile("light-1.4.bin", image);
    }

    /** m_Home connected, the light's GATT service ready; SS → the firmware list, whose update row the user taps. */
    private static OtaDetailAtv detail(SmartUser u, UserInfoAtv homes) {
        u.pickHome(homes, "m_Home");
        attach(LIGHT);
        OtaListAtv list = firmwareList(u, homes);
        u.tapRow(u.view(list, R.id.rvOtaUpdate), "可升级固件:61697_1.4", -1);
        return u.next(OtaDetailAtv.class, 5000);
    }

    /** The node answers GATT connections; the system creates the app's GATT service when the app binds it. */
    private static void attach(String mac) {
        OtaGattDevice.attach(mac);
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent(app, PlBleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlBleService.class),
                Robolectric.buildService(PlBleService.class, i).create().get().onBind(i));
    }

    private static OtaListAtv firmwareList(SmartUser u, UserInfoAtv homes) {
        u.tap(u.view(homes, R.id.tvSystemSetting));
        u.tap(u.view(u.next(SystemSettingAtv.class, 5000), R.id.llOta));
        return u.next(OtaListAtv.class, 5000);
    }

    /** The server's row of the light. */
    private static Map<String, Object> lightRow() {
        return SmartUser.cloud.store().byId("device", 30);
    }

    @Test
    public void theServersFirmwareRunsOnTheNodeAndTheServerLearnsItsVersion() {
        SmartUser u = new SmartUser(null);
        publish(OtaGattDevice.image(0xF101, 1, 4, 3000));
        UserInfoAtv homes = u.homes("13800000001", "123456");
        OtaDetailAtv detail = detail(u, homes);
        DeviceBean light = HomeJobs.node(LIGHT);
        assertEquals(3, light.versionMinor);
        u.tap(u.view(detail, R.id.btnStart));
        u.sure(() -> light.versionMajor == 1 && light.versionMinor == 4);
        u.sure(() -> u.dialogSays("升级完成，请退出并重新连接系统"));
        assertEquals("100%", ((TextView) u.view(detail, R.id.tvProgress)).getText().toString());
        // "exit": back to the homes screen; the firmware list tells the server the node's version, and offers nothing
        u.tap(u.inDialog(R.id.btnHintRight));
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserInfoAtv.class.getName(), back.getComponent().getClassName());
        u.backTo(homes);
        OtaListAtv list = firmwareList(u, homes);
        // the forced upgrade from a file is a developer's (the owner is none)
        assertEquals(android.view.View.GONE, u.view(list, R.id.btnForced).getVisibility());
        u.sure(() -> Long.valueOf(4).equals(lightRow().get("versionMinor")));
        u.sure(() -> HomeJobs.list(list.getWindow().getDecorView(), R.id.rvOtaUpdate).getChildCount() == 1
                && SmartUser.text(u.view(list, R.id.rvOtaUpdate), "当前设备已经是最新版本啦~") != null);
    }

    /** The error the screen shows ("" when none). */
    private static String error(SmartUser u) {
        if (u.dialog() == null) return "";
        TextView t = u.dialog().findViewById(R.id.tvHintMessage);
        return t == null ? "" : t.getText().toString();
    }

    @Test
    public void aMissingFileOrAnImageForAnotherProductLeavesTheNodeAsItWas() {
        SmartUser u = new SmartUser(null);
        publish(null);
        OtaDetailAtv detail = detail(u, u.homes("13800000001", "123456"));
        DeviceBean light = HomeJobs.node(LIGHT);
        Button start = u.view(detail, R.id.btnStart);
        // the server has no such file: the download fails, start is offered again
        u.tap(start);
        u.sure(() -> start.isEnabled() && error(u).startsWith("下载异常"));
        u.tap(u.inDialog(R.id.btnHintRight));
        // the bedroom light's image under the light's version: the node refuses it
        SmartUser.cloud.putFile("light-1.4.bin", OtaGattDevice.image(0xF102, 1, 4, 600));
        u.tap(start);
        u.sure(() -> start.isEnabled() && error(u).equals("STATUS_ABORT"));
        assertEquals(3, light.versionMinor);
        assertEquals(Long.valueOf(3), lightRow().get("versionMinor"));
    }

    /** A developer (the server's account says so) flashes a firmware file kept on the phone: the forced upgrade. */
    @Test
    public void aDeveloperFlashesAFileFromThePhoneOntoTheNode() throws Exception {
        SmartUser u = new SmartUser(null);
        // the owner gave the developer a role in m_Home; the phone keeps an image under mgOta
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("userId", GroupsJobTest.row("user", "phone", "13800000003").get("id"));
        link.put("meshId", HomesJobTest.M_HOME);
        link.put("roleId", 40);
        SmartUser.cloud.store().insert("roleUser", link);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "mgOta");
        dir.mkdirs();
        Files.write(new File(dir, "light-1.5.bin").toPath(), OtaGattDevice.image(0xF101, 1, 5, 1000));
        UserInfoAtv homes = u.homes("13800000003", "112233");
        // a developer's homes list names each home with its id
        u.pickHome(homes, "m_Home(" + HomesJobTest.M_HOME + ")");
        attach(LIGHT);
        OtaListAtv list = firmwareList(u, homes);
        Button forced = u.view(list, R.id.btnForced);
        assertEquals(android.view.View.VISIBLE, forced.getVisibility());
        u.tap(forced);
        OtaDetailAtv detail = u.next(OtaDetailAtv.class, 5000);
        // the files need the storage permission: asked for, allowed, the user taps again
        u.tap(u.view(detail, R.id.btnSelFile));
        u.answerSystem();
        u.tap(u.view(detail, R.id.btnSelFile));
        u.tapRow(u.inDialog(R.id.mRecycler), "light-1.5.bin", -1);
        u.tap(u.inDialog(R.id.btnSure));
        u.tap(u.view(detail, R.id.btnStart));
        u.sure(() -> HomeJobs.node(LIGHT).versionMinor == 5);
    }

    @Test
    public void aLowPowerNodeFoundAwakeLeavesTheMeshAndTakesItsFirmware() {
        SmartUser u = new SmartUser(null);
        String sensor = "A4:C1:38:10:00:05";
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("appId", 0xF179);
        row.put("versionMajor", 1);
        row.put("versionMinor", 1);
        row.put("fileName", "sensor-1.1.bin");
        row.put("descriptions", "Longer battery life");
        SmartUser.cloud.store().insert("firmwareVersion", row);
        SmartUser.cloud.putFile("sensor-1.1.bin", OtaGattDevice.image(0xF179, 1, 1, 1000));
        UserInfoAtv homes = u.homes("13800000001", "123456");
        u.pickHome(homes, "m_Home");
        attach(sensor);
        DeviceBean node = HomeJobs.node(sensor);
        OtaListAtv list = firmwareList(u, homes);
        // the server's firmware list is in (the first tab); the low-power tab shows the sensor behind it
        u.sure(() -> {
            androidx.recyclerview.widget.RecyclerView updates = HomeJobs.list(list.getWindow().getDecorView(), R.id.rvOtaUpdate);
            return updates.getChildCount() > 0 && SmartUser.text(updates, "正在检查固件版本信息...") == null;
        });
        android.view.ViewGroup tabs = u.view(list, R.id.mgTab);
        u.tap(tabs.getChildAt(1));
        androidx.recyclerview.widget.RecyclerView rows = u.view(list, R.id.rvLowPower);
        u.sure(() -> "进入更新".equals(HomeJobs.rowText(rows, "Motion sensor", R.id.btnUpdate)));
        u.tapRow(rows, "Motion sensor", R.id.btnUpdate);
        OtaDetailAtv detail = u.next(OtaDetailAtv.class, 5000);
        u.tap(u.view(detail, R.id.btnStart));
        u.sure(() -> node.versionMinor == 1);
        u.sure(() -> "100%".equals(((TextView) u.view(detail, R.id.tvProgress)).getText().toString()));
    }
}
