/*
 * Checks the phone app's home list and home screen against the test cloud, MQTT broker and
 * gateway. Each test first calls user(), which writes a gateway device row for m_Home into the
 * cloud store before the home list opens, so the list loads it. With the running gateway's MAC the
 * home is reached over MQTT; with an unknown MAC it can only be reached over Bluetooth. The tests
 * connect remotely, switch between remote and Bluetooth, lose the gateway, or fall back to
 * Bluetooth. processEnds reaches into MqttClientUtils by reflection after each test, so the next
 * test starts with no connection, no topics and no last connect time.
 */
package com.calbenor.ble.mgsmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.constant.ConnectMode;
import com.calbenor.ble.mgsmart.entity.app.MeshBean;
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.ui.fgm.LightFgm;
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil;
import com.calbenor.ble.mgsmart.utils.mqtt.MqttClientUtils;
import com.calbenor.ble.mgsmart.utils.mqtt.service.MqttAndroidClient;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A home whose gateway is on line is reached remotely (MQTT, cloud, gateway); switching BLE and remote. */
@RunWith(RobolectricTestRunner.class)
public class RemoteModeJobTest {

    /**
     * A user of m_Home whose gateway its set-up saved on the server as a device: the gateway stand-in (the mesh
     * node with its MAC), or one that is not on line.
     */
    static SmartUser user(boolean online) {
        SmartUser u = HomesJobTest.user();
        // With this unknown MAC the off-line test sees the row read "网关已离线" once Bluetooth is
        // switched off.
        String gatewayMac = online ? SmartUser.gateway.mac() : "AA:BB:CC:DD:EE:00";
        Map<String, Object> gw = new LinkedHashMap<>();
        gw.put("meshId", HomesJobTest.M_HOME);
        gw.put("mac", gatewayMac);
        gw.put("deviceName", "Gateway");
        gw.put("appId", 61824);
        gw.put("productId", 128);
        gw.put("companyId", 32776);
        gw.put("deviceType", "1280");
        gw.put("unitSize", 1);
        gw.put("roomId", -1);
        // The row goes into the store's "device" table directly, so no screen of the app is
        // involved in saving the gateway.
        SmartUser.cloud.store().insert("device", gw);
        return u;
    }

    static MeshBean home(UserInfoAtv homes) {
        // Returns null until the list holds a home named m_Home, so callers poll it inside sure
        // rather than reading it once.
        for (MeshBean m : homes.getMeshList()) if ("m_Home".equals(m.getMeshName())) return m;
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<String> topics() {
        try {
            // Reflection hands back the client's own list object, not a copy, so processEnds'
            // clear() empties the subscriptions the singleton keeps.
            return (List<String>) SmartUser.field(MqttClientUtils.class, "mSubscribeTopics").get(MqttClientUtils.Companion.getInstance());
        } catch (IllegalAccessException e) {
            // The checked exception is wrapped so that lambdas passed to sure and callers without
            // a throws clause can use topics().
            throw new IllegalStateException(e);
        }
    }

    /** The process ends: its MQTT connection goes (a new process has none and has never dialled), its screens close. */
    @After
    public void processEnds() throws Exception {
        MqttClientUtils m = MqttClientUtils.Companion.getInstance();
        Object client = SmartUser.field(MqttClientUtils.class, "mMqttClient").get(m);
        // A client that never connected, or is already down, is left alone; waitForCompletion
        // blocks up to 5000 ms so the disconnect finishes before the next test begins.
        if (client != null && ((MqttAndroidClient) client).isConnected()) ((MqttAndroidClient) client).disconnect().waitForCompletion(5000);
        topics().clear();
        // setLong writes the primitive long field directly; 0 matches a client that has never
        // dialled.
        SmartUser.field(MqttClientUtils.class, "mLastConnectTime").setLong(m, 0);
        SmartUser.end();
    }

    @Test
    public void aHomeWithItsGatewayOnLineIsReachedRemotelyAndALightCommandTravelsThroughTheGateway() {
        SmartUser u = user(true);
        String mac = SmartUser.gateway.mac();
        UserInfoAtv homes = u.homes("13800000001", "123456");
        RecyclerView list = u.view(homes, R.id.mRecycler);
        // The status must show the gateway on line before the tap, or the tap would not take the
        // remote path.
        u.sure(() -> "网关在线，点击进行连接".equals(HomesJobTest.status(list, "m_Home")));
        // no local Bluetooth scanning needed
        u.tap(u.view(homes, R.id.bleSwitch));
        u.tapRow(list, "m_Home", -1);
        u.sure(() -> "已连接".equals(HomesJobTest.status(list, "m_Home")));
        assertEquals(ConnectMode.NetWord, MeshUtil.Companion.getConnectMode());
        assertFalse(MeshService.getInstance().API_get_connection_status());
        // Remote mode means no Bluetooth mesh link and three topics on the gateway's MAC, e.g.
        // "mqtt/" + mac.
        assertTrue(topics().containsAll(java.util.Arrays.asList("mqtt/" + mac, "command/" + mac, "gateway/" + mac)));

        u.back(homes);
        HomeAtv home = HomeJobs.loaded(u, u.next(HomeAtv.class, 20000));
        u.tap(u.view(home, R.id.ivNext));
        // the living room's lights
        u.tap(u.view(home, R.id.llSel));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tapRow(HomeJobs.list(pop.getContentView(), R.id.mRecycler), "Living room", R.id.tvRoomName);
        HomeJobs.layout(home);
        View page = HomeJobs.fragment(home, LightFgm.class).getView();
        RecyclerView lights = HomeJobs.list(page.findViewById(R.id.multiListView), R.id.mRecycler);
        DeviceBean light = HomeJobs.node("A4:C1:38:10:00:01");
        // The command count before the tap lets the later check prove the light button sent at
        // least one command through the gateway.
        int sent = SmartUser.gateway.commands().size();
        u.tapRow(lights, "Living room light", -1);
        HomeJobs.touch(u, page.findViewById(R.id.mLightBtn));
        u.sure(() -> !light.unitInfoList.get(0).onoff && "已关闭".equals(HomeJobs.rowText(lights, "Living room light", R.id.tvInfo)));
        assertTrue(SmartUser.gateway.commands().size() > sent);
        assertFalse(HomeJobs.node("A4:C1:38:10:00:02").unitInfoList.get(0).onoff);
    }

    @Test
    public void aConnectedHomeInRangeSwitchesBetweenRemoteAndBluetooth() {
        SmartUser u = user(true);
        UserInfoAtv homes = u.homes("13800000001", "123456");
        RecyclerView list = u.view(homes, R.id.mRecycler);
        // Both the home's presence and its signal status of 1 are awaited, since the first tap
        // depends on them.
        u.sure(() -> home(homes) != null && home(homes).getSignalStatus() == 1);
        u.tapRow(list, "m_Home", -1);
        u.sure(() -> "已连接".equals(HomesJobTest.status(list, "m_Home")) && MeshUtil.Companion.getConnectMode() == ConnectMode.NetWord);

        // A tap on the home that is already connected asks whether to switch modes; btnHintRight
        // confirms the switch.
        u.tapRow(list, "m_Home", -1);
        assertTrue(u.dialogSays("当前通过网关远程连接，是否切换成本地蓝牙连接"));
        u.tap(u.inDialog(R.id.btnHintRight));
        // Mode, Bluetooth link and row status are checked together, because each may settle at a
        // different moment.
        u.sure(() -> MeshUtil.Companion.getConnectMode() == ConnectMode.BleMesh && MeshService.getInstance().API_get_connection_status()
                && "已连接".equals(HomesJobTest.status(list, "m_Home")));

        u.tapRow(list, "m_Home", -1);
        assertTrue(u.dialogSays("当前采用本地蓝牙连接，是否切换成网关远程连接"));
        u.tap(u.inDialog(R.id.btnHintRight));
        // Switching back must drop the Bluetooth link again, so API_get_connection_status has to
        // read false.
        u.sure(() -> MeshUtil.Companion.getConnectMode() == ConnectMode.NetWord && !MeshService.getInstance().API_get_connection_status()
                && "已连接".equals(HomesJobTest.status(list, "m_Home")));
    }

    @Test
    public void whenTheGatewayDropsOffTheRemoteConnectionIsLost() throws Exception {
        SmartUser u = user(true);
        UserInfoAtv homes = u.homes("13800000001", "123456");
        RecyclerView list = u.view(homes, R.id.mRecycler);
        u.tapRow(list, "m_Home", -1);
        u.sure(() -> "已连接".equals(HomesJobTest.status(list, "m_Home")));
        try {
            // After the gateway drops off, the app must show the off-line dialog, report no
            // connection and empty the mesh service's device list.
            SmartUser.gateway.dropOff();
            u.sure(() -> u.dialogSays("网关已掉线，请检查网络或网关！"));
            assertFalse(MeshUtil.Companion.getInstance().isConnect());
            assertTrue(MeshService.getInstance().API_get_list().isEmpty());
        } finally {
            // The gateway rejoins the broker even when an assertion fails, so later tests in the
            // run still find it on line.
            SmartUser.gateway.comeBack(SmartUser.broker.uri());
        }
    }

    @Test
    public void withItsGatewayOffLineAHomeIsNotReachedRemotely() {
        SmartUser u = user(false);
        UserInfoAtv homes = u.homes("13800000001", "123456");
        RecyclerView list = u.view(homes, R.id.mRecycler);
        u.sure(() -> "蓝牙连接范围内，点击进行连接".equals(HomesJobTest.status(list, "m_Home")));
        // out of Bluetooth range it is not reachable at all
        u.tap(u.view(homes, R.id.bleSwitch));
        assertEquals("网关已离线", HomesJobTest.status(list, "m_Home"));
        u.tapRow(list, "m_Home", -1);
        // A tap on the unreachable home leaves no connect record, so getConnectRecord stays null.
        assertEquals(null, MeshUtil.Companion.getInstance().getConnectRecord());
        // in range it connects over Bluetooth
        u.tap(u.view(homes, R.id.bleSwitch));
        u.answerSystem();
        // the scan finds it again (until then the row tells of the gateway, not of the range)
        u.sure(() -> "蓝牙连接范围内，点击进行连接".equals(HomesJobTest.status(list, "m_Home")));
        u.pickHome(homes, "m_Home");
        // pickHome connects through the scan, so the mode is BleMesh and the mesh service reports
        // a live Bluetooth link.
        assertEquals(ConnectMode.BleMesh, MeshUtil.Companion.getConnectMode());
        assertTrue(MeshService.getInstance().API_get_connection_status());
    }
}
