// Stand-in for the mesh gateway mgsmart talks to (HTTP :9090 scene/localMode/3rd-party paths, HTTP :8096 version and
// upgrade, TCP :8092 pushing {"name","data"} lines, MQTT topics mqtt/, command/, gateway/ + its MAC).
package com.calbenor.ble.stubs.gateway;

import com.calbenor.ble.stubs.cloud.CloudServer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Start: {@code GatewayStandIn.start(mac, brokerUri, httpPort, versionPort, tcpPort)} (the app's ports are 9090, 8096
 * and 8092; 0 picks free ones, see the getters), then {@code cloud.setGateway(gw)} so the cloud stand-in's
 * mqtt/send reaches it. The app finds it through the gateway config it saved on the server (ipAddress 127.0.0.1)
 * and through MeshBean.gatewayStatus.mac. Mesh state is the mesh stand-in's ({@link MeshService}): a ping (net
 * command 01 02) is answered on mqtt/MAC with the simulated mesh's node count (opcode 1); other mesh frames are
 * kept in {@link #commands()}. Scene, HomeKit/local-mode and TCP-name config are kept as sent; 3rd/tcps/send frames go
 * to the named third-party device and what it answers comes back to every app client on the TCP port.
 */
public class GatewayStandIn implements CloudServer.Gateway {
    private final Gson gson = new Gson();
    private final String mac;
    private final byte[] macBytes = new byte[6];
    private HttpServer http, version;
    private ServerSocket tcp;
    private MqttClient mqtt;
    private final List<Socket> appClients = new CopyOnWriteArrayList<>();
    private final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());
    private final Map<String, String> tcpNames = new ConcurrentHashMap<>();
    private final Map<String, Socket> devices = new ConcurrentHashMap<>();
    private final Map<String, Boolean> runningScenes = new ConcurrentHashMap<>();
    private volatile String sceneConfig = "";
    private volatile String localModeConfig = "[]";
    private volatile int majorVersion = 1, minorVersion = 0;
    private volatile String upgradeStatus = "ready";
    private volatile CloudServer cloud;
    private final List<HttpExchange> upgradeAsks = new CopyOnWriteArrayList<>();

    private GatewayStandIn(String mac) {
        this.mac = mac.toUpperCase();
        String hex = this.mac.replaceAll("[^0-9A-F]", "");
        for (int i = 0; i < 6 && 2 * i + 2 <= hex.length(); i++)
            macBytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }

    public static GatewayStandIn start(String mac, String brokerUri, int httpPort, int versionPort, int tcpPort)
            throws IOException {
        GatewayStandIn g = new GatewayStandIn(mac);
        g.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        g.http.createContext("/", g::handle);
        g.http.setExecutor(Executors.newCachedThreadPool());
        g.http.start();
        g.version = HttpServer.create(new InetSocketAddress("127.0.0.1", versionPort), 0);
        g.version.createContext("/", g::handleVersion);
        g.version.setExecutor(Executors.newCachedThreadPool());
        g.version.start();
        g.tcp = new ServerSocket(tcpPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(g::acceptApps, "gateway-tcp");
        accept.setDaemon(true);
        accept.start();
        if (brokerUri != null) g.connectMqtt(brokerUri);
        return g;
    }

    public String mac() {
        return mac;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int versionPort() {
        return version.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    /** Mesh frames (the "command" of mqtt/send) the gateway was handed, in order. */
    public List<byte[]> commands() {
        return new ArrayList<>(commands);
    }

    public String sceneConfig() {
        return sceneConfig;
    }

    public String localModeConfig() {
        return localModeConfig;
    }

    /** The third-party devices the app named in 3rd/tcps/setIPName: name (the device's id) to "address:port". */
    public Map<String, String> tcpNames() {
        return new LinkedHashMap<>(tcpNames);
    }

    public boolean isSceneRunning(String id) {
        return Boolean.TRUE.equals(runningScenes.get(id));
    }

    public void stop() {
        stopClock();
        try {
            if (mqtt != null && mqtt.isConnected()) {
                mqtt.publish("gateway/" + mac, new byte[]{0}, 1, true);
                mqtt.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
        http.stop(0);
        version.stop(0);
        for (HttpExchange ex : upgradeAsks) ex.close();
        for (HttpServer h : served.values()) h.stop(0);
        closeQuietly(tcp);
        for (Socket s : appClients) closeQuietly(s);
        for (Socket s : devices.values()) closeQuietly(s);
    }

    /** The gateway loses its network: the broker passes on its will (00 on gateway/MAC); it takes no commands. */
    public void dropOff() {
        try {
            if (mqtt != null && mqtt.isConnected()) mqtt.disconnectForcibly(0, 1000, false);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /** Its network is back: on line again (01 on gateway/MAC). */
    public void comeBack(String brokerUri) throws IOException {
        if (mqtt == null || !mqtt.isConnected()) connectMqtt(brokerUri);
    }

    // ---- MQTT ----

    private void connectMqtt(String brokerUri) throws IOException {
        try {
            mqtt = new MqttClient(brokerUri, "gw-" + mac.replace(":", ""), new MemoryPersistence());
            MqttConnectOptions o = new MqttConnectOptions();
            o.setCleanSession(true);
            o.setWill("gateway/" + mac, new byte[]{0}, 1, true);
            mqtt.connect(o);
            // The app publishes straight to server2gw/cmd/<mac> too (MqttClientUtils.publish).
            mqtt.subscribe("server2gw/cmd/" + mac, 1, (topic, msg) -> send(mac, msg.getPayload(), new byte[0]));
            mqtt.publish("gateway/" + mac, new byte[]{1}, 1, true);
        } catch (MqttException e) {
            throw new IOException(e);
        }
    }

    /**
     * What the cloud's mqtt/send hands on: cmd is the net command (01, opcode, bytes), command the mesh frame.
     * False when it is not for this gateway or the gateway is off line.
     */
    @Override
    public boolean online(String toMac) {
        return mac.equalsIgnoreCase(toMac) && mqtt != null && mqtt.isConnected();
    }

    @Override
    public boolean send(String toMac, byte[] cmd, byte[] command) {
        if (!online(toMac)) return false;
        if (command.length > 0) {
            commands.add(command);
            // a mesh frame the app sent in remote mode: the nodes of the simulated mesh act on it
            MeshService.getInstance().gatewayApply(command);
        }
        if (cmd.length >= 2 && cmd[0] == 0x01 && cmd[1] == 0x02) {
            // a gateway that is a node of the simulated mesh counts its mesh's nodes and passes on each one's report
            List<byte[]> reports = MeshService.getInstance().gatewayNodeReports(mac);
            int count = MeshService.getInstance().API_get_list().size();
            if (count == 0) count = MeshService.device_num;
            if (!reports.isEmpty()) count = reports.size();
            publish("mqtt/" + mac, frame(1, new byte[]{(byte) count, (byte) (count >> 8)}));
            for (byte[] r : reports) publish("mqtt/" + mac, frame(0, r));
        }
        return true;
    }

    /** A frame to the app on mqtt/MAC: 01, the gateway MAC (6 bytes), the opcode, the payload (MeshUtil.getMeshCmd). */
    private byte[] frame(int opcode, byte[] payload) {
        byte[] f = new byte[8 + payload.length];
        f[0] = 0x01;
        System.arraycopy(macBytes, 0, f, 1, 6);
        f[7] = (byte) opcode;
        System.arraycopy(payload, 0, f, 8, payload.length);
        return f;
    }

    private void publish(String topic, byte[] payload) {
        try {
            MqttMessage m = new MqttMessage(payload);
            m.setQos(1);
            mqtt.publish(topic, m);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    // ---- HTTP :9090 ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, Object> body = post ? readJson(ex.getRequestBody()) : new LinkedHashMap<String, Object>();
        Map<String, Object> out = new LinkedHashMap<>();
        switch (path) {
            case "/scene/config":
                if (post) {
                    sceneConfig = String.valueOf(body.get("config"));
                    out.put("success", true);
                } else {
                    out.put("config", sceneConfig);
                }
                break;
            case "/scene/control": {
                String id = String.valueOf(body.get("id")).replaceFirst("\\.0$", "");
                boolean known = sceneIds().contains(id);
                if (known) runningScenes.put(id, "start".equals(body.get("control")));
                if (known) play(id, "start".equals(body.get("control")));
                out.put("success", known);
                if (!known) out.put("msg", "no such scene");
                break;
            }
            case "/localMode/config":
                if (post) {
                    localModeConfig = String.valueOf(body.get("config"));
                    out.put("success", true);
                } else {
                    Object config;
                    try {
                        config = gson.fromJson(localModeConfig, Object.class);
                    } catch (RuntimeException e) {
                        config = localModeConfig;
                    }
                    out.put("config", config);
                }
                break;
            case "/3rd/tcps/setIPName":
                tcpNames.clear();
                for (Object o : list(body.get("tcpInfos"))) {
                    Map<?, ?> info = (Map<?, ?>) o;
                    tcpNames.put(String.valueOf(info.get("name")), String.valueOf(info.get("ip")));
                    connectDevice(String.valueOf(info.get("name")));
                }
                out.put("success", true);
                break;
            case "/3rd/tcps/getIPName": {
                List<Map<String, Object>> status = new ArrayList<>();
                for (String name : tcpNames.keySet()) {
                    Map<String, Object> s = new LinkedHashMap<>();
                    s.put("name", name);
                    Socket d = devices.get(name);
                    s.put("con", d != null && !d.isClosed());
                    status.add(s);
                }
                out.put("success", true);
                out.put("status", status);
                break;
            }
            case "/3rd/tcps/send": {
                String name = String.valueOf(body.get("name"));
                boolean sent = sendToDevice(name, hex(String.valueOf(body.get("data"))));
                out.put("success", sent);
                if (!sent) out.put("msg", "device " + name + " not connected");
                break;
            }
            default:
                reply(ex, 404, new LinkedHashMap<String, Object>());
                return;
        }
        reply(ex, 200, out);
    }

    /** Ids of the scenes in the scene config (a JSON list of objects with "id", as the cloud's sendGateway gives it). */
    private List<String> sceneIds() {
        List<String> ids = new ArrayList<>();
        try {
            for (Object o : list(gson.fromJson(sceneConfig, Object.class)))
                if (o instanceof Map) ids.add(String.valueOf(((Map<?, ?>) o).get("id")).replaceFirst("\\.0$", ""));
        } catch (RuntimeException e) {
            // not JSON: no scenes
        }
        return ids;
    }

    // ---- automations: the app's gateway address; a started scene's steps run on the mesh ----

    private final Map<String, HttpServer> served = new ConcurrentHashMap<>();
    private final Map<String, Thread> runs = new ConcurrentHashMap<>();

    /**
     * The app dials the gateway at the address its gateway config names (ipAddress) and the fixed port 9090: the
     * same paths are served there as well (once an address).
     */
    public synchronized void serveAt(String host, int port) throws IOException {
        if (served.containsKey(host + ":" + port)) return;
        HttpServer h = HttpServer.create(new InetSocketAddress(host, port), 0);
        h.createContext("/", this::handle);
        h.setExecutor(Executors.newCachedThreadPool());
        h.start();
        served.put(host + ":" + port, h);
    }

    /**
     * Between tests: the automations still running stop and the gateway forgets those it was sent (the next test has a
     * mesh of its own), and the addresses served for them are given up (another gateway of the test run takes the port).
     */
    public synchronized void stopServing() {
        stopClock();
        sceneConfig = "";
        for (Thread t : runs.values()) t.interrupt();
        runs.clear();
        for (HttpServer h : served.values()) h.stop(0);
        served.clear();
    }

    /** Start: the scene's steps run on the mesh the gateway is a node of (a run already going starts over); stop ends it. */
    private void play(String id, boolean start) {
        Thread old = runs.remove(id);
        if (old != null) old.interrupt();
        if (!start) return;
        Map<?, ?> scene = null;
        for (Object o : list(gson.fromJson(sceneConfig, Object.class)))
            if (o instanceof Map && id.equals(String.valueOf(((Map<?, ?>) o).get("id")).replaceFirst("\\.0$", ""))) scene = (Map<?, ?>) o;
        Map<?, ?> run = scene;
        Thread t = new Thread(() -> run(id, run), "gateway-scene-" + id);
        t.setDaemon(true);
        runs.put(id, t);
        t.start();
    }

    /**
     * Each action at its time (ms from the start of the round), rounds as often as the loop count says (at least
     * once), the round interval (actionRoundEndTime, ms) between them.
     */
    private void run(String id, Map<?, ?> scene) {
        List<Map<?, ?>> steps = new ArrayList<>();
        for (Object o : list(scene.get("actions"))) if (o instanceof Map) steps.add((Map<?, ?>) o);
        steps.sort((a, b) -> Long.compare(num(a.get("time")), num(b.get("time"))));
        long rounds = Math.max(1, num(scene.get("actionLoopCounter")));
        try {
            for (long r = 0; r < rounds; r++) {
                long begin = System.currentTimeMillis();
                for (Map<?, ?> a : steps) {
                    long wait = begin + num(a.get("time")) - System.currentTimeMillis();
                    if (wait > 0) Thread.sleep(wait);
                    step(a);
                }
                if (r + 1 < rounds) Thread.sleep(num(scene.get("actionRoundEndTime")));
            }
        } catch (InterruptedException stopped) {
            return;
        }
        if (runs.remove(id, Thread.currentThread())) runningScenes.put(id, false);
    }

    /** One action on its device (mac, unitIndex; -1 all units), group (deviceGroupId) or third-party device (allId). */
    private void step(Map<?, ?> a) {
        if ("third".equals(a.get("type"))) {
            // a third-party device's frames (hex, comma-separated) go to it under its id, the name 3rd/tcps/setIPName gave it
            for (String h : String.valueOf(a.get("parameter")).split(",")) if (!h.isEmpty()) sendToDevice(String.valueOf(num(a.get("allId"))), hex(h));
            return;
        }
        String[] p = String.valueOf(a.get("parameter")).split(",");
        short p0 = (short) num(p[0]), p1 = p.length > 1 ? (short) num(p[1]) : 0, p2 = p.length > 2 ? (short) num(p[2]) : 0;
        Map<?, ?> device = a.get("device") instanceof Map ? (Map<?, ?>) a.get("device") : null;
        Map<?, ?> group = a.get("group") instanceof Map ? (Map<?, ?>) a.get("group") : null;
        MeshService mesh = MeshService.getInstance();
        mesh.gatewayRun(mac, () -> {
            String action = String.valueOf(a.get("action"));
            if (device != null) {
                byte[] v = mesh.gatewayNodeAddr(mac, String.valueOf(device.get("mac")));
                int unit = a.get("unitIndex") == null ? -1 : (int) num(a.get("unitIndex"));
                if (v == null) return;
                if (action.equals("onOff")) mesh.onoffSet(v, unit, p0 == 1, 0, 0, (byte) 0);
                if (action.equals("level")) mesh.levelSet(v, unit, p0, 0, 0, (byte) 0);
                if (action.equals("cct")) mesh.ctlSet(v, unit, p0, p1, (short) 0, 0, 0, (byte) 0);
                if (action.equals("hsl")) mesh.hslSet(v, unit, p0, p1, p2, (byte) 0);
            } else if (group != null) {
                byte g = (byte) num(group.get("deviceGroupId"));
                if (action.equals("onOff")) mesh.onoffSetGroup(g, p0 == 1, 0, 0, (byte) 0);
                if (action.equals("level")) mesh.levelSetGroup(g, p0, 0, 0, (byte) 0);
                if (action.equals("cct")) mesh.ctlSetGroup(g, p0, p1, (short) 0, 0, 0, (byte) 0);
                if (action.equals("hsl")) mesh.hslSetGroup(g, p0, p1, p2, (byte) 0);
            }
        });
    }

    // ---- schedules: by the gateway's clock, a scene starts at its hour:minute on its days ----

    private volatile long clockOffset;
    private Thread clock;

    /** The gateway's clock is set to this time and goes on from there; its scheduled scenes start when their time comes. */
    public synchronized void setClock(java.time.LocalDateTime now) {
        clockOffset = java.time.Duration.between(java.time.LocalDateTime.now(), now).toMillis();
        if (clock != null) return;
        clock = new Thread(this::keepTime, "gateway-clock");
        clock.setDaemon(true);
        clock.start();
    }

    private synchronized void stopClock() {
        if (clock != null) clock.interrupt();
        clock = null;
        clockOffset = 0;
    }

    /** Once a minute (the gateway's): each enabled scene whose time this is starts ("once" on the first such minute). */
    private void keepTime() {
        java.util.Set<String> onceDone = new java.util.HashSet<>();
        java.time.LocalDateTime last = null;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                java.time.LocalDateTime now = java.time.LocalDateTime.now().plusNanos(clockOffset * 1_000_000L)
                        .truncatedTo(java.time.temporal.ChronoUnit.MINUTES);
                if (!now.equals(last)) {
                    last = now;
                    Object config;
                    try {
                        config = gson.fromJson(sceneConfig, Object.class);
                    } catch (RuntimeException notJson) {
                        config = null;
                    }
                    for (Object o : list(config)) {
                        if (!(o instanceof Map) || !due((Map<?, ?>) o, now)) continue;
                        String id = String.valueOf(((Map<?, ?>) o).get("id")).replaceFirst("\\.0$", "");
                        if ("once".equals(((Map<?, ?>) o).get("dateType")) && !onceDone.add(id + "@" + now.toLocalTime())) continue;
                        runningScenes.put(id, true);
                        play(id, true);
                    }
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException stopped) {
            // the clock stops
        }
    }

    /** dateType week: date holds the day (1 Monday .. 7 Sunday); month: the day of the month; once: any day. */
    private static boolean due(Map<?, ?> scene, java.time.LocalDateTime now) {
        if (Boolean.FALSE.equals(scene.get("enable")) || num(scene.get("hour")) != now.getHour()
                || num(scene.get("minute")) != now.getMinute()) return false;
        List<Long> days = new ArrayList<>();
        for (String d : String.valueOf(scene.get("date")).replaceAll("[\\[\\]\\s]", "").split(",")) if (!d.isEmpty()) days.add(num(d));
        switch (String.valueOf(scene.get("dateType"))) {
            case "week":
                return days.contains((long) now.getDayOfWeek().getValue());
            case "month":
                return days.contains((long) now.getDayOfMonth());
            case "once":
                return true;
            default:
                return false;
        }
    }

    private static long num(Object o) {
        try {
            return (long) Double.parseDouble(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- HTTP :8096 ----

    private void handleVersion(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, Object> out = new LinkedHashMap<>();
        if (path.equals("/api/info/v1/currentVersion") && "GET".equals(ex.getRequestMethod())) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("majorVersion", majorVersion);
            v.put("minorVersion", minorVersion);
            out.put("result", true);
            out.put("body", v);
        } else if (path.equals("/api/upgrade/v1/status")) {
            out.put("result", true);
            out.put("body", upgradeStatus);
        } else if (path.equals("/api/upgrade/v1") && "PUT".equals(ex.getRequestMethod())) {
            if (!"ready".equals(upgradeStatus)) {
                out.put("result", false);
                out.put("error", "upgrade running");
            } else {
                upgrade(ex);
                return;
            }
        } else {
            reply(ex, 404, out);
            return;
        }
        reply(ex, 200, out);
    }

    /** The cloud an upgrade takes its image from: the firmware it offers for this gateway's device (by MAC). */
    public void setCloud(CloudServer cloud) {
        this.cloud = cloud;
    }

    /**
     * An upgrade: the image downloaded ("download", a second), installed ("update", a second), then the version of the
     * image the cloud offers this gateway (none: the version stays) and "ready" again. The request that started it gets no answer (the gateway restarts into the new version; the
     * app stops waiting at its read time-out and polls the status); it is dropped when the stand-in stops.
     */
    private void upgrade(HttpExchange ex) {
        upgradeAsks.add(ex);
        upgradeStatus = "download";
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(1000);
                upgradeStatus = "update";
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            CloudServer c = cloud;
            Map<String, Object> image = c == null ? null : c.offeredFirmware(mac, majorVersion, minorVersion);
            if (image != null) {
                majorVersion = ((Number) image.get("versionMajor")).intValue();
                minorVersion = ((Number) image.get("versionMinor")).intValue();
            }
            upgradeStatus = "ready";
        }, "gateway-upgrade");
        t.setDaemon(true);
        t.start();
    }

    // ---- TCP: app clients on :8092, third-party devices by name ----

    private void acceptApps() {
        while (!tcp.isClosed()) {
            try {
                Socket s = tcp.accept();
                appClients.add(s);
                Thread t = new Thread(() -> drainApp(s), "gateway-app");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The app writes changeGatewayCommand lines ({"name","data"}) here too: they go to the named device. */
    private void drainApp(Socket s) {
        try (InputStream in = s.getInputStream()) {
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) >= 0; ) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String text = line.toString().trim();
                line.setLength(0);
                if (!text.startsWith("{")) continue;
                Map<String, Object> m = gson.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
                sendToDevice(String.valueOf(m.get("name")), hex(String.valueOf(m.get("data"))));
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            appClients.remove(s);
        }
    }

    private void connectDevice(String name) {
        Socket old = devices.remove(name);
        if (old != null) closeQuietly(old);
        String ip = tcpNames.get(name);
        int colon = ip.lastIndexOf(':');
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(ip.substring(0, colon), Integer.parseInt(ip.substring(colon + 1))), 2000);
            devices.put(name, s);
            Thread t = new Thread(() -> readDevice(name, s), "gateway-dev-" + name);
            t.setDaemon(true);
            t.start();
        } catch (IOException | RuntimeException e) {
            System.err.println("gateway stand-in: device " + name + " at " + ip + " unreachable: " + e);
        }
    }

    private boolean sendToDevice(String name, byte[] data) {
        Socket s = devices.get(name);
        if (s == null || s.isClosed()) return false;
        try {
            OutputStream os = s.getOutputStream();
            os.write(data);
            os.flush();
            return true;
        } catch (IOException e) {
            closeQuietly(s);
            return false;
        }
    }

    /** Whatever a device answers goes to every app client as one {"name","data"} line. */
    private void readDevice(String name, Socket s) {
        byte[] buf = new byte[1024];
        try (InputStream in = s.getInputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("name", name);
                m.put("data", hex(buf, n));
                byte[] line = (gson.toJson(m) + "\r\n").getBytes(StandardCharsets.UTF_8);
                for (Socket app : appClients) {
                    try {
                        app.getOutputStream().write(line);
                        app.getOutputStream().flush();
                    } catch (IOException e) {
                        appClients.remove(app);
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            devices.remove(name, s);
        }
    }

    // ---- helpers ----

    private void reply(HttpExchange ex, int code, Map<String, Object> out) throws IOException {
        byte[] b = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private Map<String, Object> readJson(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        Map<String, Object> m = text.isEmpty() ? null
                : gson.<Map<String, Object>>fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
        return m == null ? new LinkedHashMap<String, Object>() : m;
    }

    private static List<?> list(Object o) {
        return o instanceof List ? (List<?>) o : Collections.emptyList();
    }

    static byte[] hex(String s) {
        String h = s.replaceAll("[^0-9A-Fa-f]", "");
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(String.format("%02X", b[i]));
        return sb.toString();
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
