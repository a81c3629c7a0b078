package com.calbenor.ble.mgsmart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.brivirix.device.mg.serialport.utils.send.MGSendUtils;
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean;
import com.calbenor.ble.mgsmart.ui.atv.HomeAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.SettingMainAtv;
import com.calbenor.ble.mgsmart.ui.atv.user.UserInfoAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.AddThirdDevAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.ThirdDeviceListAtv;
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.LifeDevListAct;
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil;
import com.calbenor.ble.stubs.gateway.GatewayStandIn;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Shared steps of the third-party device jobs: a home with a gateway the app reaches on its own ports. */
final class ThirdJobs {
    private ThirdJobs() {}

    static final long MESH = 123456789L;
    static final String GATEWAY_MAC = "AA:BB:CC:DD:EE:09";
    static final int GATEWAY_APP_ID = 61850;

    /**
     * The seeded mesh with this test's gateway as m_Home's gateway node, on line with its address 127.0.0.1 (router
     * 127.0.0.1, mask 255.255.255.0, port 9090, wired): a data file of this test's own for the mesh stand-in.
     */
    static String meshWithGateway() throws java.io.IOException {
        com.google.gson.JsonObject root = com.google.gson.JsonParser.parseString(new String(
                java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("../stubs/connectedmesh/mesh-nodes.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // this home's one gateway takes the place of the seeded one
        com.google.gson.JsonArray nodes = root.getAsJsonArray("nodes");
        for (int k = nodes.size() - 1; k >= 0; k--)
            if ("AA:BB:CC:DD:EE:FF".equals(nodes.get(k).getAsJsonObject().get("mac").getAsString())) nodes.remove(k);
        nodes.add(com.google.gson.JsonParser.parseString("{\"mac\": \"" + GATEWAY_MAC + "\", \"name\": \"Gateway\","
                + " \"appId\": \"F19A\", \"productId\": \"0009\", \"companyId\": \"8008\", \"version\": \"1.0\", \"rssi\": -50,"
                + " \"mesh\": \"075BCD15\", \"units\": [{\"name\": \"Gateway\", \"onoff\": true, \"groups\": []}],"
                + " \"ip\": \"7F0000017F000001FFFFFF00238200\"}"));
        java.io.File f = new java.io.File("target/mesh-nodes-gateway.json");
        java.nio.file.Files.write(f.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        return f.getAbsolutePath();
    }

    /** The gateway on the ports the app dials (HTTP 9090 and 8096, TCP 8092) at the address its config names, 127.0.0.1. */
    static GatewayStandIn gateway;

    /**
     * A first-time user of m_Home whose home has a gateway: a mesh device of type gateway with its config
     * (ipAddress 127.0.0.1) on the server, as the gateway set-up leaves them.
     */
    static SmartUser user() {
        startGateway();
        SmartUser u = new SmartUser(null);
        // its upgrades come from this user's cloud
        gateway.setCloud(SmartUser.cloud);
        freshProcess();
        // a gateway that knows no third-party device yet
        gatewayKnows();
        Map<String, Object> dev = new LinkedHashMap<>();
        dev.put("meshId", MESH);
        dev.put("mac", GATEWAY_MAC);
        dev.put("deviceName", "Gateway");
        dev.put("deviceType", "1280");
        dev.put("appId", GATEWAY_APP_ID);
        dev.put("productId", 9);
        dev.put("companyId", 32776);
        dev.put("unitSize", 1);
        dev.put("roomId", -1);
        dev = SmartUser.cloud.store().insert("device", dev);
        // the catalogue knows the gateway product (a product number of its own: 8 is the thermostat panel's)
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("appId", GATEWAY_APP_ID);
        type.put("productId", 9);
        type.put("companyId", 32776);
        type.put("deviceType", "1280");
        type.put("functions", java.util.Arrays.asList(2));
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("units", 1);
        attributes.put("switches", 1);
        type.put("attributes", attributes);
        SmartUser.cloud.store().insert("deviceType", type);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("deviceId", dev.get("id"));
        config.put("mode", 0);
        config.put("ipAddress", "127.0.0.1");
        config.put("port", 9090);
        SmartUser.cloud.store().insert("gatewayConfig", config);
        return u;
    }

    /** A third-party device already on the server (room 20: the living room, -1: none). */
    static Map<String, Object> device(String name, long productId, int deviceId, int port, long room) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("meshId", MESH);
        d.put("deviceName", name);
        d.put("deviceAddress", "127.0.0.1");
        d.put("devicePort", port);
        d.put("productId", productId);
        d.put("deviceId", deviceId);
        d.put("roomId", room);
        return SmartUser.cloud.store().insert("thirdPartyDevice", d);
    }

    /** Whether the app's gateway util knows the device's link is up, as its controls need to send. */
    static boolean linked(Map<String, Object> dev) {
        ThirdDeviceBean bean = new ThirdDeviceBean();
        bean.setId(((Number) dev.get("id")).longValue());
        return GatewayUtil.Companion.getINSTANCE().isConnect(bean);
    }

    /** The gateway keeps the devices it was told about in an earlier set-up (3rd/tcps/setIPName, as the app sends it). */
    @SafeVarargs
    static void gatewayKnows(Map<String, Object>... devices) {
        StringBuilder infos = new StringBuilder();
        for (Map<String, Object> d : devices)
            infos.append(infos.length() == 0 ? "" : ",").append("{\"ip\":\"127.0.0.1:").append(d.get("devicePort"))
                    .append("\",\"name\":\"").append(d.get("id")).append("\"}");
        String body = "{\"tcpInfos\":[" + infos + "]}";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + gateway.httpPort() + "/3rd/tcps/setIPName").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) throw new AssertionError("setIPName " + c.getResponseCode());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The start as HomeJobs.home goes; with its gateway off line the home says so until the scan finds it in
     * Bluetooth range, so the user waits for that before picking it.
     */
    static HomeAtv home(SmartUser u) {
        UserInfoAtv homes = u.homes("13800000001", "123456");
        android.widget.CompoundButton ble = u.view(homes, R.id.bleSwitch);
        if (!ble.isChecked()) {
            u.tap(ble);
            u.allow();
        }
        u.sure(() -> SmartUser.text(HomeJobs.list(homes.getWindow().getDecorView(), R.id.mRecycler), "蓝牙连接范围内，点击进行连接") != null);
        u.pickHome(homes, "m_Home");
        u.back(homes);
        return HomeJobs.loaded(u, u.next(HomeAtv.class, 20000));
    }

    /** HomeAtv → settings → "生活" (menu id 10) → LifeDevListAct. */
    static LifeDevListAct lifeList(SmartUser u) {
        return NewDevicesJobTest.setting(u, home(u), "生活", LifeDevListAct.class);
    }

    /** The product picked on the add screen: the product list opens for a result and hands it back. */
    static void product(SmartUser u, AddThirdDevAtv add, String name) {
        u.tap(u.view(add, R.id.llType));
        Intent typeAsked = asked(add);
        ThirdDeviceListAtv types = u.next(ThirdDeviceListAtv.class, 10000);
        u.tapRow(u.view(types, R.id.mRecycler), name, -1);
        answer(u, add, typeAsked, types);
    }

    /** The name, address, port and id fields of the add screen. */
    static void fill(SmartUser u, AddThirdDevAtv add, String name, String ip, String port, String id) {
        u.type(u.view(add, R.id.edtDeviceName), name);
        u.type(u.view(add, R.id.edtIp), ip);
        u.type(u.view(add, R.id.edtPort), port);
        u.type(u.view(add, R.id.edtId), id);
    }

    /** An item of the drop-down list the app shows last (PopSpinner). */
    static void pick(SmartUser u, String item) {
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        u.tapRow(HomeJobs.list(pop.getContentView(), R.id.rvData), item, -1);
    }

    /** The activity the app started for a result from `from`: opened, and what it asked with. */
    static Intent asked(Activity from) {
        return shadowOf(from).peekNextStartedActivityForResult().intent;
    }

    /** The result an activity finished with, handed back to the one that asked for it. */
    static void answer(SmartUser u, Activity to, Intent asked, Activity from) {
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        u.idle();
    }

    static List<Map<String, Object>> rows(String name) {
        List<Map<String, Object>> out = new java.util.ArrayList<>();
        for (Map<String, Object> r : SmartUser.cloud.store().rows("thirdPartyDevice")) if (name.equals(r.get("deviceName"))) out.add(r);
        return out;
    }

    static RecyclerView shownList(RecyclerView rv) {
        return HomeJobs.list((android.view.View) rv.getParent(), rv.getId());
    }

    private static synchronized void startGateway() {
        // another test run on this machine may hold the ports for a while
        for (int k = 0; gateway == null; k++) {
            try {
                gateway = GatewayStandIn.start(GATEWAY_MAC, null, 9090, 8096, 8092);
            } catch (java.io.IOException e) {
                if (k == 120) throw new IllegalStateException(e);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    throw new IllegalStateException(ie);
                }
            }
        }
    }

    /** The gateway and TCP helpers start as in a new process (the JVM runs several users one after another). */
    private static void freshProcess() {
        GatewayUtil g = GatewayUtil.Companion.getINSTANCE();
        g.clear();
        try {
            // its server calls go to this user's cloud (the model keeps the address it was made with)
            SmartUser.field(GatewayUtil.class, "gatewayModel").set(g, new com.calbenor.ble.mgsmart.model.bc.GatewayModel());
            SmartUser.field(GatewayUtil.class, "mTcpState").setInt(g, -1);
            SmartUser.field(GatewayUtil.class, "isBind").setBoolean(g, false);
            SmartUser.field(GatewayUtil.class, "mIsServiceBond").setBoolean(g, false);
            ((List<?>) SmartUser.field(GatewayUtil.class, "mThirdDevStatusList").get(g)).clear();
            ((List<?>) SmartUser.field(GatewayUtil.class, "mListenerList").get(g)).clear();
            ((List<?>) SmartUser.field(GatewayUtil.class, "mTcpDeviceList").get(g)).clear();
            SmartUser.field(MGSendUtils.class, "isConnectService").setBoolean(MGSendUtils.Companion.getInstance(), false);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        MGSendUtils.Companion.getInstance().initUtils(RuntimeEnvironment.getApplication());
    }
}
