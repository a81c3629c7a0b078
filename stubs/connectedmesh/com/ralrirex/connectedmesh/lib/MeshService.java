// Stand-in for the vendor BLE-mesh library (simulated mesh, no radio): the mesh service and its API.
package com.ralrirex.connectedmesh.lib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mesh API over a simulated mesh read from a JSON file (system property "mesh.nodes", else the
 * classpath resource /mesh-nodes.json). Commands change the simulated nodes at once and answer
 * through the registered MeshCallback on the main thread. Every status report uses srcType 1 (addr
 * is the node's vAddr) and status 0 (success). State lives in memory only.
 *
 * onMeshStatusChanged codes: 13 join started, 0 scanning, 1 connecting, 3 connected, 6 joined,
 * 7 mesh changed, 8 device list changed, 5 disconnected, 9 wrong password, 12 join failed.
 */
public class MeshService extends Service {
    public static byte[] broadcast_addr = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    public static boolean test_logging;
    public static String test_func = "";
    /** Password bytes of the last API_set_mesh_info. */
    public static byte[] pwd = new byte[0];
    /** Number of nodes in the joined mesh; also what API_get_dev_num reports. */
    public static int device_num;

    public MeshCallback mCallback;

    private static final byte SRC = 1;
    private static final int ST_SCANNING = 0, ST_CONNECTING = 1, ST_CONNECTED = 3, ST_DISCONNECTED = 5,
            ST_JOINED = 6, ST_MESH_CHANGED = 7, ST_LIST_CHANGED = 8, ST_WRONG_PWD = 9, ST_FAILED = 12, ST_START = 13;
    private static MeshService sInstance;

    /** Nodes of the joined mesh as handed to the apps; also the lock for all simulation state. */
    private final List<DeviceBean> list = new ArrayList<>();
    private final List<SimNode> nodes = new ArrayList<>();
    /** Mesh id (8 upper-case hex digits) -> {password, name}. */
    private final Map<String, String[]> meshes = new LinkedHashMap<>();
    private final Map<String, GroupNameManagement.MeshGroupNameInfo> groupNames = new HashMap<>();
    private String meshId;
    private String meshPwd = "";
    /** Mesh id while joined, else null. */
    private String joined;
    /** Counts joins and exits: a join completes only if nothing came after it. */
    private int joinSeq;
    private Handler handler;

    private interface Call {
        void on(MeshCallback cb);
    }

    private interface UnitOp {
        void apply(SimNode n, int unit, DeviceBean.UnitInfo u);
    }

    public MeshService() {
        load();
    }

    public static synchronized MeshService getInstance() {
        if (sInstance == null) sInstance = new MeshService();
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (MeshService.class) {
            if (sInstance == null) sInstance = this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    public static String API_get_ver() {
        return "1.0-sim";
    }

    /** File logging level; the simulation keeps no log file. */
    public static void set_filelog_level(int level) {
    }

    // ---------------------------------------------------------------- data file

    private void load() {
        String path = System.getProperty("mesh.nodes");
        try (InputStream in = path != null && !path.isEmpty() ? new FileInputStream(path)
                : MeshService.class.getResourceAsStream("/mesh-nodes.json")) {
            if (in == null) throw new IOException("resource /mesh-nodes.json not found");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
            JSONObject root = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            JSONArray ms = root.optJSONArray("meshes");
            for (int i = 0; ms != null && i < ms.length(); i++) {
                JSONObject m = ms.getJSONObject(i);
                String id = meshKey(m.getString("id"));
                meshes.put(id, new String[]{m.optString("password", ""), m.optString("name", "")});
                JSONObject groups = m.optJSONObject("groups");
                for (Iterator<String> it = groups == null ? null : groups.keys(); it != null && it.hasNext(); ) {
                    String g = it.next();
                    putGroupName(id, Integer.parseInt(g), groups.getString(g), 1);
                }
            }
            JSONArray ns = root.getJSONArray("nodes");
            for (int i = 0; i < ns.length(); i++) {
                SimNode n = SimNode.fromJson(ns.getJSONObject(i));
                if (n.mesh != null) {
                    if (!meshes.containsKey(n.mesh)) meshes.put(n.mesh, new String[]{"", ""});
                    if (n.bean.vAddr.length != 4 || Arrays.equals(n.bean.vAddr, new byte[4])) n.bean.vAddr = freeVAddr(n, n.mesh);
                }
                nodes.add(n);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            throw new IllegalStateException("mesh stand-in: cannot read mesh data "
                    + (path != null ? path : "/mesh-nodes.json") + ": " + e, e);
        }
    }

    /** 8 hex digits are taken as hex, anything else as the mesh id in decimal. */
    private static String meshKey(String id) {
        if (id == null) return "";
        String s = id.trim();
        if (s.matches("[0-9A-Fa-f]{8}")) return s.toUpperCase();
        try {
            return Util.byte2HexStr(BleUtil.int2byte((int) Long.parseLong(s)));
        } catch (NumberFormatException e) {
            return s.toUpperCase();
        }
    }

    /** Virtual address from the last 4 MAC bytes, stepped past addresses already used in the mesh. */
    private byte[] freeVAddr(SimNode n, String mesh) {
        byte[] mac = Util.hexStringToBytes(n.bean.btAddrStr);
        int v = BleUtil.byte2int(Arrays.copyOfRange(mac, Math.max(0, mac.length - 4), mac.length));
        while (true) {
            byte[] a = BleUtil.int2byte(v++);
            boolean used = Arrays.equals(a, broadcast_addr) || Arrays.equals(a, new byte[4]);
            for (SimNode o : nodes) used |= o != n && mesh.equals(o.mesh) && Arrays.equals(o.bean.vAddr, a);
            if (!used) return a;
        }
    }

    // ---------------------------------------------------------------- helpers

    private void post(Runnable r) {
        synchronized (this) {
            if (handler == null) handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    /** Delivers to the callback registered when the message is handled on the main thread. */
    private void emit(Call call) {
        post(() -> {
            MeshCallback cb = mCallback;
            if (cb != null) call.on(cb);
        });
    }

    private void emitStatus(int status, String addr) {
        emit(cb -> cb.onMeshStatusChanged(status, addr));
    }

    private List<SimNode> meshNodes(String mesh) {
        List<SimNode> out = new ArrayList<>();
        for (SimNode n : nodes) if (mesh != null && mesh.equals(n.mesh)) out.add(n);
        return out;
    }

    private SimNode proxyOf(String mesh) {
        for (SimNode n : meshNodes(mesh)) if (!n.lowPower) return n;
        return null;
    }

    /** The mesh commands reach: the joined one, or the one set while the gateway hands a command on. */
    private String reached() {
        if (gatewayMesh != null) return gatewayMesh;
        return joined != null || !fromGateway ? joined : meshId;
    }

    /** Reached-mesh nodes addressed by vAddr: one node, or all for broadcast_addr; a low-power node also by its MAC (inverted). */
    private List<SimNode> targets(byte[] vAddr) {
        List<SimNode> out = new ArrayList<>();
        for (SimNode n : meshNodes(reached())) {
            if (Arrays.equals(vAddr, broadcast_addr) || Arrays.equals(vAddr, n.bean.vAddr)
                    || n.lowPower && Arrays.equals(vAddr, Util.hexStringToBytesInv(n.bean.btAddrStr))) out.add(n);
        }
        return out;
    }

    private List<SimNode> groupNodes(byte group) {
        List<SimNode> out = new ArrayList<>();
        for (SimNode n : meshNodes(reached())) if (n.hasGroup(group & 0xFF)) out.add(n);
        return out;
    }

    /** unit < 0 (-1, 0x8000FFFF, ...) addresses every unit of the node. */
    private void each(byte[] vAddr, int unit, UnitOp op) {
        if (viaGateway(() -> eachNow(vAddr, unit, op))) return;
        eachNow(vAddr, unit, op);
    }

    private void eachNow(byte[] vAddr, int unit, UnitOp op) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) {
                for (int i = 0; i < n.bean.unitInfoList.size(); i++) {
                    if (unit < 0 || unit == i) op.apply(n, i, n.bean.unitInfoList.get(i));
                }
            }
        }
    }

    /** Units subscribed to the group in the joined mesh; group 0 addresses all units. */
    private void eachGroup(byte group, UnitOp op) {
        if (viaGateway(() -> eachGroupNow(group, op))) return;
        eachGroupNow(group, op);
    }

    private void eachGroupNow(byte group, UnitOp op) {
        int g = group & 0xFF;
        synchronized (list) {
            for (SimNode n : meshNodes(reached())) {
                for (int i = 0; i < n.bean.unitInfoList.size(); i++) {
                    DeviceBean.UnitInfo u = n.bean.unitInfoList.get(i);
                    if (g == 0 || u.groupList.contains(g)) op.apply(n, i, u);
                }
            }
        }
    }

    /** Reports a unit's state: on/off always, then level / CTL / HSL as asked. */
    private void report(SimNode n, int unit, boolean level, boolean ctl, boolean hsl) {
        DeviceBean.UnitInfo u = n.bean.unitInfoList.get(unit);
        byte[] a = n.bean.vAddr.clone();
        byte ui = (byte) unit, on = (byte) (u.onoff ? 1 : 0);
        List<Integer> groups = new ArrayList<>(u.groupList);
        short lv = (short) u.level, cl = (short) u.ctl.lightness, ct = (short) u.ctl.temperature;
        short hl = (short) u.hsl.lightness, hh = (short) u.hsl.hue, hs = (short) u.hsl.saturation;
        emit(cb -> {
            cb.onOnoffStatus(SRC, a, ui, on);
            cb.onOnoffStatus(SRC, a, ui, on, groups);
            if (level) cb.onLevelStatus(SRC, a, ui, lv);
            if (ctl) cb.onCTLStatus(SRC, a, ui, cl, ct, (short) 0);
            if (hsl) cb.onHSLStatus(SRC, a, ui, hl, hh, hs);
        });
    }

    /** Full state report, by what the unit does (functionId 3 level, 4 CTL, 5 HSL). */
    private void reportAll(SimNode n, int unit) {
        int f = n.bean.unitInfoList.get(unit).functionId;
        report(n, unit, f >= 3, f == 4, f == 5);
    }

    private static int u16(int v) {
        return v & 0xFFFF;
    }

    // ---------------------------------------------------------------- connection

    public void API_register_mesh_callback(MeshCallback callback) {
        mCallback = callback;
    }

    public void API_set_mesh_info(byte[] meshId4, byte[] password, byte flag) {
        synchronized (list) {
            meshId = meshId4 == null || meshId4.length < 4 ? null : Util.byte2HexStr(meshId4, 0, 4);
            meshPwd = password == null ? "" : new String(password, StandardCharsets.UTF_8);
            pwd = password == null ? new byte[0] : password.clone();
        }
    }

    /** The 4-byte id of the mesh last set (zeros if none). */
    public byte[] API_get_mesh_info() {
        synchronized (list) {
            return meshId == null ? new byte[4] : Util.hexStringToBytes(meshId);
        }
    }

    public boolean API_get_connection_status() {
        return joined != null;
    }

    public void API_auto_join_mesh() {
        join();
    }

    public void API_auto_rejoin_mesh() {
        join();
    }

    /** Joins the mesh set by API_set_mesh_info through one of its mains-powered nodes. */
    private void join() {
        synchronized (list) {
            emitStatus(ST_START, "");
            emitStatus(ST_SCANNING, "");
            String[] mesh = meshId == null ? null : meshes.get(meshId);
            SimNode proxy = mesh == null ? null : proxyOf(meshId);
            if (proxy == null) {
                joined = null;
                emitStatus(ST_FAILED, "");
                return;
            }
            String addr = proxy.bean.btAddrStr;
            emitStatus(ST_CONNECTING, addr);
            if (!mesh[0].equals(meshPwd)) {
                joined = null;
                emitStatus(ST_WRONG_PWD, addr);
                emitStatus(ST_FAILED, addr);
                return;
            }
            // the link comes up after what the mesh had already reported (e.g. add results) is handled
            String id = meshId;
            int seq = ++joinSeq;
            post(() -> connected(id, seq));
            emitStatus(ST_CONNECTED, addr);
            emitStatus(ST_JOINED, addr);
            emitStatus(ST_MESH_CHANGED, addr);
            emitStatus(ST_LIST_CHANGED, addr);
        }
    }

    /** A join still under way when the app leaves the mesh (or joins again) does not complete. */
    private void connected(String id, int seq) {
        synchronized (list) {
            if (seq != joinSeq) return;
            joined = id;
            list.clear();
            for (SimNode n : meshNodes(joined)) list.add(n.bean);
            device_num = list.size();
        }
    }

    public void API_exit_mesh() {
        synchronized (list) {
            joinSeq++;
            if (joined == null) return;
            joined = null;
            list.clear();
            emitStatus(ST_DISCONNECTED, "");
        }
    }

    /** Answers the join-method detection at once: progress 100, then done. */
    public void API_join_mesh_method_detect() {
        emit(cb -> {
            cb.onJoinMethodAutoSelect(1, 100);
            cb.onJoinMethodAutoSelect(2, 0);
        });
    }

    /** Nodes of the joined mesh; the apps may clear it, a ping or join fills it again. */
    public List<DeviceBean> API_get_list() {
        return list;
    }

    public int API_get_dev_num() {
        return device_num;
    }

    private DeviceBean find(byte[] addr, boolean byMac) {
        if (addr == null) return null;
        synchronized (list) {
            for (SimNode n : meshNodes(joined != null ? joined : meshId)) {
                if (byMac) {
                    byte[] mac = Util.hexStringToBytes(n.bean.btAddrStr);
                    if (Arrays.equals(addr, mac) || Arrays.equals(addr, Util.hexStringToBytesInv(n.bean.btAddrStr))) return n.bean;
                } else if (Arrays.equals(addr, n.bean.vAddr)) {
                    return n.bean;
                }
            }
            return null;
        }
    }

    /** addr: the 6 MAC bytes in either order. */
    public DeviceBean API_get_device_by_mac(byte[] addr) {
        return find(addr, true);
    }

    public DeviceBean API_get_device_by_vaddr(byte[] addr) {
        return find(addr, false);
    }

    /** False in remote mode: unit commands then leave as frames for the gateway (onDataGenerated). */
    private volatile boolean byBle = true;
    private final Map<Integer, Runnable> gatewayFrames = new HashMap<>();
    /** True while the gateway hands a frame on to the mesh ({@link #gatewayApply}). */
    private boolean fromGateway;
    private int gatewaySeq;

    /** Data path switch between BLE and the gateway. */
    public void setDataTransmitByBLE(boolean byBle) {
        this.byBle = byBle;
    }

    /**
     * In remote mode a unit command is not applied here: the app gets it as a frame (A5, 4-byte
     * number, 00, 00) to send through the gateway, and it acts when the gateway hands it to
     * {@link #gatewayApply}. True when the command was turned into such a frame.
     */
    private boolean viaGateway(Runnable command) {
        if (byBle || gatewayMesh != null && Thread.holdsLock(list)) return false;
        int n;
        synchronized (gatewayFrames) {
            n = ++gatewaySeq;
            gatewayFrames.put(n, command);
        }
        byte[] frame = {(byte) 0xA5, (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0};
        emit(cb -> cb.onDataGenerated(frame));
        return true;
    }

    /** The gateway's side: a frame from the app reaches the mesh, whose nodes act and answer. False when it is no such frame. */
    public boolean gatewayApply(byte[] frame) {
        if (frame.length < 7 || frame[0] != (byte) 0xA5) return false;
        int n = (frame[1] & 0xFF) << 24 | (frame[2] & 0xFF) << 16 | (frame[3] & 0xFF) << 8 | frame[4] & 0xFF;
        Runnable command;
        synchronized (gatewayFrames) {
            command = gatewayFrames.remove(n);
        }
        if (command == null) return false;
        synchronized (list) {
            fromGateway = true;
            try {
                command.run();
            } finally {
                fromGateway = false;
            }
        }
        return true;
    }

    /** The mesh of the gateway running its own command ({@link #gatewayRun}), else null. */
    private String gatewayMesh;

    /**
     * The gateway's own side (a step of an automation it runs): the command acts on the nodes of the mesh the gateway
     * (MAC) is a node of, straight away, whether the app is joined over Bluetooth, remote or away.
     */
    public void gatewayRun(String gatewayMac, Runnable command) {
        synchronized (list) {
            gatewayMesh = meshOf(gatewayMac);
            if (gatewayMesh == null) return;
            try {
                command.run();
            } finally {
                gatewayMesh = null;
            }
        }
    }

    /** The vAddr of the node with this MAC in the mesh the gateway (MAC) is a node of, or null. */
    public byte[] gatewayNodeAddr(String gatewayMac, String nodeMac) {
        synchronized (list) {
            for (SimNode n : meshNodes(meshOf(gatewayMac))) if (n.bean.btAddrStr.equals(SimNode.normMac(nodeMac))) return n.bean.vAddr.clone();
            return null;
        }
    }

    /** The mesh the node with this MAC is a node of, or null. */
    private String meshOf(String mac) {
        for (SimNode n : nodes) if (n.mesh != null && n.bean.btAddrStr.equals(SimNode.normMac(mac))) return n.mesh;
        return null;
    }

    /** The gateway's side: a node report (A6, the node's MAC) for each node of the mesh the gateway (MAC) is a node of. */
    public List<byte[]> gatewayNodeReports(String gatewayMac) {
        List<byte[]> out = new ArrayList<>();
        synchronized (list) {
            String mesh = null;
            for (SimNode n : nodes) if (n.mesh != null && n.bean.btAddrStr.equals(SimNode.normMac(gatewayMac))) mesh = n.mesh;
            for (SimNode n : meshNodes(mesh)) {
                byte[] f = new byte[7];
                f[0] = (byte) 0xA6;
                System.arraycopy(Util.hexStringToBytes(n.bean.btAddrStr), 0, f, 1, 6);
                out.add(f);
            }
        }
        return out;
    }

    /**
     * Gateway (MQTT) payloads in remote mode: a node report the gateway passed on (as MeshUtil.getMeshCmd hands it
     * over: 03 FF FF FF FF 20, then A6 and the node's MAC) puts that node of the set mesh in the list and reports its
     * state; anything else is dropped.
     */
    public void appLayerRecvData(byte[] data) {
        if (byBle || data == null || data.length < 13 || data[0] != 0x03 || data[5] != 0x20 || data[6] != (byte) 0xA6) return;
        byte[] mac = Arrays.copyOfRange(data, 7, 13);
        synchronized (list) {
            for (SimNode n : meshNodes(meshId)) {
                if (!Arrays.equals(mac, Util.hexStringToBytes(n.bean.btAddrStr))) continue;
                if (!list.contains(n.bean)) list.add(n.bean);
                for (int i = 0; i < n.bean.unitInfoList.size(); i++) reportAll(n, i);
                emitStatus(ST_LIST_CHANGED, n.bean.btAddrStr);
            }
        }
    }

    /** Data channels carry no traffic in the simulation. */
    public void API_register_mesh_data_channel(byte channel) {
    }

    public void API_unregister_mesh_data_channel(byte channel) {
    }

    /** Mesh fingerprints are not simulated. */
    public void apiSetFingerPrintEnable(boolean enable) {
    }

    public void apiClearFingerPrint(String homeIdHex) {
    }

    // ---------------------------------------------------------------- scanning and provisioning

    /** Reports every mesh that has a mains-powered node (home id = mesh id in decimal). */
    public void API_scan_homeid(boolean start) {
        if (!start) return;
        synchronized (list) {
            for (Map.Entry<String, String[]> m : meshes.entrySet()) {
                SimNode proxy = proxyOf(m.getKey());
                if (proxy == null) continue;
                String homeId = String.valueOf(BleUtil.byte2int(Util.hexStringToBytes(m.getKey())));
                String name = m.getValue()[1], central = proxy.bean.btAddrStr;
                emit(cb -> {
                    cb.onHomeidFound(homeId, name);
                    cb.onHomeidFound(homeId, name, central);
                });
            }
        }
    }

    /** RSSI reports during home-id scans are not simulated. */
    public void API_set_scan_rss_enable(boolean enable) {
    }

    /** Reports every unprovisioned node with its level; cidPid = productId << 16 | companyId, as the apps' callers unpack it. */
    public void API_scan_discoverable_dev(boolean start) {
        if (!start) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;
        synchronized (list) {
            for (SimNode n : nodes) {
                if (n.mesh != null) continue;
                BluetoothDevice dev = adapter.getRemoteDevice(n.bean.btAddrStr);
                int rssi = n.bean.rssi, cidPid = u16(n.bean.productId) << 16 | u16(n.bean.companyId), app = n.appearance, level = n.level;
                emit(cb -> {
                    cb.onDiscoverableDeviceFound(dev, rssi, cidPid, level, app);
                    cb.onDiscoverableDeviceFound(dev, rssi, cidPid, level, app, new byte[0]);
                });
            }
        }
    }

    private SimNode discoverable(String mac) {
        String m = mac == null ? "" : SimNode.normMac(mac);
        for (SimNode n : nodes) if (n.mesh == null && n.bean.btAddrStr.equals(m)) return n;
        return null;
    }

    /** Puts a node into the mesh set by API_set_mesh_info (the mesh comes into being if new). */
    private void provision(SimNode n) {
        if (!meshes.containsKey(meshId)) meshes.put(meshId, new String[]{meshPwd, ""});
        n.bean.vAddr = freeVAddr(n, meshId);
        n.mesh = meshId;
        String mac = n.bean.btAddrStr;
        emit(cb -> cb.onDeviceAddStatus(mac, Util.PL_OK));
        if (meshId.equals(joined)) {
            list.add(n.bean);
            device_num = meshNodes(joined).size();
            emitStatus(ST_LIST_CHANGED, mac);
        }
    }

    public void API_add_device(String mac) {
        synchronized (list) {
            SimNode n = discoverable(mac);
            if (n == null || meshId == null) {
                String addr = mac == null ? "" : mac;
                emit(cb -> cb.onDeviceAddStatus(addr, Util.PL_BT_ERR));
            } else {
                provision(n);
            }
        }
    }

    public void API_add_device(String mac, int devLevel) {
        API_add_device(mac);
    }

    /** Creates the mesh set by API_set_mesh_info and adds every discoverable node to it. */
    public void API_create_mesh_encry() {
        synchronized (list) {
            if (meshId == null) return;
            if (!meshes.containsKey(meshId)) meshes.put(meshId, new String[]{meshPwd, ""});
            for (SimNode n : new ArrayList<>(nodes)) if (n.mesh == null) provision(n);
        }
    }

    /** Mesh creation completes inside API_create_mesh_encry, so there is nothing to stop. */
    public void API_exit_create_mesh() {
    }

    /**
     * Removes the node from its mesh (factory reset): a deleted node reports, then is dropped from the list; a node
     * that exits reports once it has left (it can be found as unprovisioned then).
     */
    private void remove(SimNode n, boolean exited) {
        byte[] a = n.bean.vAddr.clone();
        String mac = n.bean.btAddrStr;
        Runnable drop = () -> {
            synchronized (list) {
                n.reset();
                list.remove(n.bean);
                device_num = meshNodes(joined).size();
            }
        };
        if (exited) post(drop);
        emit(cb -> {
            if (exited) cb.onDeviceExited(SRC, a, (byte) 0);
            else cb.onDeviceDeleted(SRC, a, (byte) 0);
        });
        if (!exited) post(drop);
        emitStatus(ST_LIST_CHANGED, mac);
    }

    public void deleteDevice(byte[] vAddr, byte ack) {
        deleteDevice(vAddr, 0, ack);
    }

    public void deleteDevice(byte[] vAddr, int unit, byte ack) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) remove(n, false);
        }
    }

    /** vaddr: the node's 4-byte virtual address as an int (either byte order). */
    public void API_delete_device(int vaddr, int devicePower) {
        synchronized (list) {
            for (SimNode n : meshNodes(joined)) {
                byte[] a = n.bean.vAddr;
                if (BleUtil.byte2int(a) == vaddr || Util.byte2int(a, 0) == vaddr) remove(n, false);
            }
        }
    }

    /** macInv: the node's MAC in over-the-air (reversed) order. */
    public void exitDevice(byte[] macInv) {
        synchronized (list) {
            for (SimNode n : meshNodes(joined)) {
                if (Arrays.equals(macInv, Util.hexStringToBytesInv(n.bean.btAddrStr))) remove(n, true);
            }
        }
    }

    // ---------------------------------------------------------------- ping

    /** Puts pinged nodes (back) into the list and reports their state; low-power nodes also report themselves. */
    private void pingNodes(List<SimNode> pinged) {
        synchronized (list) {
            boolean added = false;
            for (SimNode n : pinged) {
                if (!list.contains(n.bean)) {
                    list.add(n.bean);
                    added = true;
                }
                for (int i = 0; i < n.bean.unitInfoList.size(); i++) reportAll(n, i);
                if (n.lowPower) {
                    DeviceBean b = n.bean;
                    int app = u16(b.appId), cid = u16(b.companyId), pid = u16(b.productId), look = n.appearance;
                    emit(cb -> {
                        cb.onLowPowerDeviceFound(b.btAddrStr, app, b.versionMajor, b.versionMinor, cid, pid, look);
                        cb.onLowPowerDeviceFound(b.btAddrStr, app, b.versionMajor, b.versionMinor, cid, pid, look, 0);
                    });
                }
            }
            if (added) emitStatus(ST_LIST_CHANGED, "");
        }
    }

    public void ping(byte[] vAddr) {
        pingVia(() -> targets(vAddr));
    }

    public void ping(byte[] vAddr, int unit) {
        pingVia(() -> targets(vAddr));
    }

    /** delay (spread of the answers) has no effect: the simulation answers at once. */
    public void ping(byte[] vAddr, int unit, short delay) {
        pingVia(() -> targets(vAddr));
    }

    public void pingAll() {
        pingVia(() -> meshNodes(reached()));
    }

    public void pingGroup(byte groupId) {
        pingVia(() -> groupNodes(groupId));
    }

    /** A ping goes out over Bluetooth, or in remote mode through the gateway like other commands. */
    private void pingVia(java.util.function.Supplier<List<SimNode>> pinged) {
        if (viaGateway(() -> pingNodes(pinged.get()))) return;
        pingNodes(pinged.get());
    }

    public void pingLowPowerAll() {
        List<SimNode> low = new ArrayList<>();
        for (SimNode n : meshNodes(joined)) if (n.lowPower) low.add(n);
        pingNodes(low);
    }

    // ---------------------------------------------------------------- generic on/off, level, light

    public void onoffSet(byte[] vAddr, int unit, boolean on, int transition, int delay, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            SimNode.setOnOff(u, on);
            reportAll(n, i);
        });
    }

    public void onoffSetGroup(byte groupId, boolean on, int transition, int delay, byte ack) {
        eachGroup(groupId, (n, i, u) -> {
            SimNode.setOnOff(u, on);
            reportAll(n, i);
        });
    }

    /** Same as onoffSet; the "auto" part (sensors may switch the light on again) is not simulated. */
    public void onoffSetWithAuto(byte[] vAddr, int unit, boolean on, int transition, int delay, byte ack) {
        onoffSet(vAddr, unit, on, transition, delay, ack);
    }

    public void onoffSetWithAutoGroup(byte groupId, boolean on, int transition, int delay, byte ack) {
        onoffSetGroup(groupId, on, transition, delay, ack);
    }

    public void onoffToggle(byte[] vAddr, int unit, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            SimNode.setOnOff(u, !u.onoff);
            reportAll(n, i);
        });
    }

    public void onoffToggleGroup(byte groupId, byte ack) {
        eachGroup(groupId, (n, i, u) -> {
            SimNode.setOnOff(u, !u.onoff);
            reportAll(n, i);
        });
    }

    /** level: unsigned 16-bit (0 off .. 65535 full), passed as a short. */
    public void levelSet(byte[] vAddr, int unit, short level, int transition, int delay, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            SimNode.setLevel(u, u16(level));
            reportAll(n, i);
        });
    }

    public void levelSetGroup(byte groupId, short level, int transition, int delay, byte ack) {
        eachGroup(groupId, (n, i, u) -> {
            SimNode.setLevel(u, u16(level));
            reportAll(n, i);
        });
    }

    public void levelDeltaSet(byte[] vAddr, int unit, int delta, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            SimNode.setLevel(u, u.level + delta);
            reportAll(n, i);
        });
    }

    public void levelDeltaSetGroup(byte groupId, int delta, byte ack) {
        eachGroup(groupId, (n, i, u) -> {
            SimNode.setLevel(u, u.level + delta);
            reportAll(n, i);
        });
    }

    public void ctlSet(byte[] vAddr, int unit, short lightness, short temperature, short deltaUv, int transition, int delay, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            SimNode.setCtl(u, u16(lightness), u16(temperature));
            report(n, i, true, true, false);
        });
    }

    public void ctlSetGroup(byte groupId, short lightness, short temperature, short deltaUv, int transition, int delay, byte ack) {
        eachGroup(groupId, (n, i, u) -> {
            SimNode.setCtl(u, u16(lightness), u16(temperature));
            report(n, i, true, true, false);
        });
    }

    public void ctlTemperatureSet(byte[] vAddr, int unit, int temperature, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            u.ctl.temperature = u16(temperature);
            report(n, i, false, true, false);
        });
    }

    public void ctlTemperatureSet(byte[] vAddr, int unit, int temperature, int transition, int delay, byte ack) {
        ctlTemperatureSet(vAddr, unit, temperature, ack);
    }

    public void ctlTemperatureSetGroup(byte groupId, short temperature, byte ack) {
        ctlTemperatureSetGroup(groupId, u16(temperature), 0, 0, ack);
    }

    public void ctlTemperatureSetGroup(byte groupId, int temperature, int transition, int delay, byte ack) {
        eachGroup(groupId, (n, i, u) -> {
            u.ctl.temperature = u16(temperature);
            report(n, i, false, true, false);
        });
    }

    public void ctlTemperatureDeltaSet(byte[] vAddr, int unit, int delta, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            u.ctl.temperature = Math.max(0, Math.min(0xFFFF, u.ctl.temperature + delta));
            report(n, i, false, true, false);
        });
    }

    public void ctlTemperatureDeltaSetGroup(byte groupId, int delta, byte ack) {
        eachGroup(groupId, (n, i, u) -> {
            u.ctl.temperature = Math.max(0, Math.min(0xFFFF, u.ctl.temperature + delta));
            report(n, i, false, true, false);
        });
    }

    public void hslSet(byte[] vAddr, int unit, short lightness, short hue, short saturation, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            SimNode.setHsl(u, u16(lightness), u16(hue), u16(saturation));
            report(n, i, true, false, true);
        });
    }

    public void hslSetGroup(byte groupId, short lightness, short hue, short saturation, byte ack) {
        eachGroup(groupId, (n, i, u) -> {
            SimNode.setHsl(u, u16(lightness), u16(hue), u16(saturation));
            report(n, i, true, false, true);
        });
    }

    private void transitionTime(SimNode n, int i, int time) {
        n.unitCfg.get(i)[SimNode.CFG_TRANSITION] = time;
        byte[] a = n.bean.vAddr.clone();
        emit(cb -> cb.onLightDefaultTransitionTimeChanged(SRC, a, (byte) 0, time));
    }

    public void lightDefaultTransitionTimeSet(byte[] vAddr, int unit, int time, byte ack) {
        each(vAddr, unit, (n, i, u) -> transitionTime(n, i, time));
    }

    public void lightDefaultTransitionTimeSetGroup(byte groupId, int time, byte ack) {
        eachGroup(groupId, (n, i, u) -> transitionTime(n, i, time));
    }

    public void configLightnessRangeSet(byte[] vAddr, int unit, short min, short max, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            int[] cfg = n.unitCfg.get(i);
            cfg[SimNode.CFG_MIN] = u16(min);
            cfg[SimNode.CFG_MAX] = u16(max);
            byte[] a = n.bean.vAddr.clone();
            emit(cb -> cb.onLightnessRangeChanged(SRC, a, (byte) 0, min, max));
        });
    }

    /** The maximum of the unit's lightness range (65535 unless set). */
    public int configLightnessRangeGet(byte[] vAddr, int unit) {
        int[] max = {0xFFFF};
        each(vAddr, unit, (n, i, u) -> max[0] = n.unitCfg.get(i)[SimNode.CFG_MAX]);
        return max[0];
    }

    // ---------------------------------------------------------------- names and groups

    public void meshNameSet(byte[] vAddr, byte[] nameUtf8, byte ack) {
        String name = new String(nameUtf8, StandardCharsets.UTF_8);
        synchronized (list) {
            if (joined == null) return;
            meshes.get(joined)[1] = name;
            for (SimNode n : targets(vAddr)) {
                byte[] a = n.bean.vAddr.clone();
                emit(cb -> cb.onMeshNameChanged(SRC, a, (byte) 0, name));
            }
        }
    }

    public void deviceNameSet(byte[] vAddr, byte[] nameUtf8, byte ack) {
        String name = new String(nameUtf8, StandardCharsets.UTF_8);
        synchronized (list) {
            for (SimNode n : targets(vAddr)) {
                n.bean.deviceName = name;
                byte[] a = n.bean.vAddr.clone();
                emit(cb -> cb.onDeviceNameChanged(SRC, a, (byte) 0, name));
            }
        }
    }

    public void unitNameSet(byte[] vAddr, int unit, byte[] nameUtf8, byte ack) {
        String name = new String(nameUtf8, StandardCharsets.UTF_8);
        each(vAddr, unit, (n, i, u) -> {
            u.name = name;
            byte[] a = n.bean.vAddr.clone();
            emit(cb -> cb.onUnitNameChanged(SRC, a, (byte) 0, i, name));
        });
    }

    private void putGroupName(String mesh, int groupId, String name, int version) {
        GroupNameManagement.MeshGroupNameInfo info = groupNames.get(mesh);
        if (info == null) groupNames.put(mesh, info = new GroupNameManagement.MeshGroupNameInfo());
        GroupNameManagement.GroupNameInfo g = null;
        for (GroupNameManagement.GroupNameInfo x : info.groupList) if (x.groupId == groupId) g = x;
        if (g == null) {
            info.groupList.add(g = new GroupNameManagement.GroupNameInfo());
            g.groupId = groupId;
        }
        g.name = name;
        g.version = version;
    }

    /** Stores the name of a group of the joined mesh. */
    public void groupNameSet(byte[] vAddr, byte groupId, short version, byte[] nameUtf8, byte ack) {
        String name = new String(nameUtf8, StandardCharsets.UTF_8);
        int g = groupId & 0xFF;
        synchronized (list) {
            if (joined == null) return;
            putGroupName(joined, g, name, u16(version));
            byte[] a = vAddr == null ? new byte[0] : vAddr.clone();
            emit(cb -> cb.onGroupNameChanged(SRC, a, (byte) 0, g, name));
        }
    }

    /** meshIdHex: 8 hex digits (or the id in decimal); an empty list when no names are known for that mesh. */
    public GroupNameManagement.MeshGroupNameInfo groupNameManagementGet(String meshIdHex) {
        synchronized (list) {
            return groupNames.getOrDefault(meshKey(meshIdHex), new GroupNameManagement.MeshGroupNameInfo());
        }
    }

    public void groupNameManagementClear(String meshIdHex) {
        synchronized (list) {
            groupNames.remove(meshKey(meshIdHex));
        }
    }

    public void groupNameManagementClear(String meshId, int groupId) {
        synchronized (list) {
            GroupNameManagement.MeshGroupNameInfo info = groupNames.get(meshKey(meshId));
            if (info == null) return;
            for (Iterator<GroupNameManagement.GroupNameInfo> it = info.groupList.iterator(); it.hasNext(); ) {
                if (it.next().groupId == (groupId & 0xFF)) it.remove();
            }
        }
    }

    private void groupStatus(SimNode n, int groupId) {
        byte[] a = n.bean.vAddr.clone();
        emit(cb -> cb.onGroupStatus(SRC, a, (byte) 0, (byte) groupId, n.bean));
    }

    public void addGroups(byte[] vAddr, int unit, int groupId, byte ack) {
        int g = groupId & 0xFF;
        each(vAddr, unit, (n, i, u) -> {
            if (!u.groupList.contains(g)) u.groupList.add(g);
            groupStatus(n, g);
        });
    }

    public void delGroups(byte[] vAddr, int unit, int groupId, byte ack) {
        int g = groupId & 0xFF;
        each(vAddr, unit, (n, i, u) -> {
            if (u.groupList.remove(Integer.valueOf(g))) groupStatus(n, g);
        });
    }

    public void setGroups(byte[] vAddr, int unit, List<Integer> groups, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            u.groupList.clear();
            for (Integer g : groups) if (g != null && !u.groupList.contains(g & 0xFF)) u.groupList.add(g & 0xFF);
            groupStatus(n, u.groupList.isEmpty() ? 0 : u.groupList.get(0));
        });
    }

    // ---------------------------------------------------------------- scenes

    /** Keeps the unit's state as the scene; the store status answers only an acknowledged message (ack != 0). */
    private void sceneStore(SimNode n, int i, DeviceBean.UnitInfo u, byte sceneId, byte ack) {
        n.scenes.get(i).put(sceneId & 0xFF, SimNode.snapshot(u));
        sceneDelays.remove(sceneKey(n, i, sceneId));
        if (ack == 0) return;
        byte[] a = n.bean.vAddr.clone();
        emit(cb -> cb.onSceneRegStoreStatus(SRC, a, (byte) i, (byte) 0, sceneId));
    }

    /** Stores the unit's current state as the scene. */
    public void sceneAdd(byte[] vAddr, int unit, byte sceneId, byte ack) {
        each(vAddr, unit, (n, i, u) -> sceneStore(n, i, u, sceneId, ack));
    }

    public void sceneAdd(byte[] vAddr, int unit, byte sceneId, int transition, short delay, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            sceneStore(n, i, u, sceneId, ack);
            sceneDelays.put(sceneKey(n, i, sceneId), (int) delay);
        });
    }

    public void sceneAddGroup(byte groupId, byte sceneId, int transition, short delay, byte ack) {
        eachGroup(groupId, (n, i, u) -> {
            sceneStore(n, i, u, sceneId, ack);
            sceneDelays.put(sceneKey(n, i, sceneId), (int) delay);
        });
    }

    /** Per node, unit and scene: the delay (100 ms steps) the scene was stored with; its recall waits that long. */
    private final Map<String, Integer> sceneDelays = new HashMap<>();

    private static String sceneKey(SimNode n, int unit, byte sceneId) {
        return n.bean.btAddrStr + "/" + unit + "/" + (sceneId & 0xFF);
    }

    /** Stores the unit's current state; params (vendor state record) are not replayed on recall. */
    public void sceneAddWithParameter(byte[] vAddr, int unit, byte sceneId, int paramType, byte[] params, int transition, short delay, byte ack) {
        sceneAdd(vAddr, unit, sceneId, ack);
    }

    private void sceneList(SimNode n, int i) {
        byte[] a = n.bean.vAddr.clone();
        List<Integer> ids = new ArrayList<>(n.scenes.get(i).keySet());
        emit(cb -> cb.onSceneRegStatus(SRC, a, (byte) i, (byte) 0, ids));
    }

    public void sceneDel(byte[] vAddr, int unit, byte sceneId, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            if (n.scenes.get(i).remove(sceneId & 0xFF) == null) return;
            byte[] a = n.bean.vAddr.clone();
            emit(cb -> cb.onSceneRegDeleteStatus(SRC, a, (byte) i, (byte) 0, sceneId));
            sceneList(n, i);
        });
    }

    /** Reports the stored scene ids of each addressed unit (one onSceneRegStatus per unit). */
    public void sceneGet(byte[] vAddr, int unit) {
        each(vAddr, unit, (n, i, u) -> sceneList(n, i));
    }

    /** Units that stored the scene return to that state. */
    public void sceneRecall(byte[] vAddr, int unit, byte sceneId, int transition, int delay, byte ack) {
        each(vAddr, unit, (n, i, u) -> {
            DeviceBean.UnitInfo s = n.scenes.get(i).get(sceneId & 0xFF);
            if (s == null) return;
            Integer stored = sceneDelays.get(sceneKey(n, i, sceneId));
            if (stored != null && stored > 0) {
                post(() -> handler.postDelayed(() -> sceneRecalled(n, i, u, s, sceneId), stored * 100L));
            } else {
                sceneRecalled(n, i, u, s, sceneId);
            }
        });
    }

    private void sceneRecalled(SimNode n, int i, DeviceBean.UnitInfo u, DeviceBean.UnitInfo s, byte sceneId) {
        synchronized (list) {
            SimNode.restore(u, s);
            reportAll(n, i);
            byte[] a = n.bean.vAddr.clone();
            emit(cb -> {
                cb.onSceneRecallStatus(SRC, a, (byte) i, (byte) 0, sceneId);
                cb.onSceneRecallStatus(SRC, a, (byte) i, (byte) 0, sceneId & 0xFF);
            });
        }
    }

    public void sceneRecallAuto(byte[] vAddr, int unit, byte sceneId, int transition, int delay, byte ack) {
        sceneRecall(vAddr, unit, sceneId, transition, delay, ack);
    }

    // ---------------------------------------------------------------- vendor messages

    private static String key(int opcode, int sub) {
        return String.format("%04X:%02X", opcode, sub & 0xFF);
    }

    private static byte[] ackWith(byte head, byte[] tail, int from) {
        byte[] r = new byte[2 + Math.max(0, tail.length - from)];
        r[0] = head;
        if (r.length > 2) System.arraycopy(tail, from, r, 2, r.length - 2);
        return r;
    }

    /**
     * Keeps the payload per node under "OPCODE:FIRSTBYTE" and answers with opcode | 0x8000:
     * a one-byte query Q gets the payload stored under Q, else {Q, 0} + what the matching set
     * (Q + 1) stored after its first byte; a longer payload S.. is stored and acked as {S, 0} + the
     * rest. Three node behaviours are built in: 0x05/0x1E converts the product id (answer {0x1F, 0});
     * 0x05/0x02, 0x03, 0x0B-0x0D is the Insona key panel (see insona);
     * 0x7FB0 is the thermostat panel (0x02 type value16 sets, 0x00 reads all {0x01, type, value16}...,
     * 0x05 sets the notify time, answered {0x06, time}).
     */
    private void vendor(SimNode n, int unit, int opcode, byte[] data) {
        int op = opcode & 0xFFFF;
        byte[] d = data == null ? new byte[0] : data.clone();
        if (d.length == 0) {
            n.vendor.put(String.format("%04X", op), d);
            return;
        }
        byte[] reply;
        if (op == 0x7FB0) {
            reply = panel(n, d);
        } else if (op == 0x05 && (d[0] == 0x02 || d[0] == 0x03 || d[0] >= 0x0B && d[0] <= 0x0D)) {
            reply = insona(n, d);
        } else if (op == 0x05 && d[0] == 0x1E && d.length >= 3) {
            n.vendor.put(key(op, d[0]), d);
            n.bean.productId = Util.byte2short(d, 1);
            reply = new byte[]{0x1F, 0};
        } else if (d.length == 1) {
            byte[] stored = n.vendor.get(key(op, d[0]));
            byte[] set = n.vendor.get(key(op, d[0] + 1));
            reply = stored != null ? stored.clone() : ackWith(d[0], set == null ? new byte[0] : set, 1);
        } else {
            n.vendor.put(key(op, d[0]), d);
            reply = ackWith(d[0], d, 1);
        }
        if (reply == null) return;
        byte[] a = n.bean.vAddr.clone();
        short rop = (short) (op | 0x8000);
        List<Integer> groups = n.groupsOf(unit);
        emit(cb -> {
            cb.onVendorDataReceived(SRC, a, rop, reply);
            cb.onVendorDataReceived(SRC, a, rop, reply, groups);
        });
    }

    /**
     * Insona key panel on opcode 0x05, keeping its settings {0x0B, normal16, motion16, key level16,
     * duration16} under "0005:0B" and its bindings {0x02, count, one 16-byte entry per key (one key a
     * unit)} under "0005:02": 0x0C normal16 motion16 and 0x0D duration16 set, and are answered,
     * like the read 0x0B, with the settings; 0x03 key entry16 binds one key and is answered, like
     * the read 0x02, with the bindings.
     */
    private byte[] insona(SimNode n, byte[] d) {
        byte[] set = n.vendor.get(key(0x05, 0x0B));
        if (set == null || set.length < 9) set = Arrays.copyOf(new byte[]{0x0B}, 9);
        int keys = Math.max(1, n.bean.unitInfoList.size());
        byte[] bind = n.vendor.get(key(0x05, 0x02));
        if (bind == null || bind.length != 2 + 16 * keys) {
            bind = new byte[2 + 16 * keys];
            bind[0] = 0x02;
            bind[1] = (byte) keys;
        }
        switch (d[0]) {
            case 0x0C:
                if (d.length >= 5) System.arraycopy(d, 1, set, 1, 4);
                n.vendor.put(key(0x05, 0x0B), set);
                break;
            case 0x0D:
                if (d.length >= 3) System.arraycopy(d, 1, set, 7, 2);
                n.vendor.put(key(0x05, 0x0B), set);
                break;
            case 0x03:
                if (d.length < 18 || (d[1] & 0xFF) >= keys) return new byte[]{0x03, 1};
                System.arraycopy(d, 2, bind, 2 + 16 * (d[1] & 0xFF), 16);
                n.vendor.put(key(0x05, 0x02), bind);
                return bind.clone();
            case 0x02:
                return bind.clone();
        }
        return set.clone();
    }

    private byte[] panel(SimNode n, byte[] d) {
        switch (d[0]) {
            case 0x00: {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(0x01);
                for (int type = 0; type < 256; type++) {
                    byte[] f = n.vendor.get(key(0x7FB0, 0x02) + String.format(":%02X", type));
                    if (f != null && f.length >= 4) out.write(f, 1, 3);
                }
                return out.toByteArray();
            }
            case 0x02:
                if (d.length < 4) return null;
                n.vendor.put(key(0x7FB0, 0x02) + String.format(":%02X", d[1] & 0xFF), d);
                return new byte[]{0x01, d[1], d[2], d[3]};
            case 0x05:
                n.vendor.put(key(0x7FB0, 0x05), d);
                return new byte[]{0x06, d.length > 1 ? d[1] : 0};
            default:
                n.vendor.put(key(0x7FB0, d[0]), d);
                return null;
        }
    }

    /**
     * What the node with this MAC keeps of the vendor messages it got, under "OPCODE" (a message
     * without payload) or "OPCODE:SUB" (4 and 2 hex digits), or null: the node's side, for tests.
     */
    public byte[] vendorKept(String mac, String key) {
        synchronized (list) {
            for (SimNode n : nodes) {
                if (n.bean.btAddrStr.equals(SimNode.normMac(mac))) {
                    byte[] kept = n.vendor.get(key.toUpperCase());
                    return kept == null ? null : kept.clone();
                }
            }
            return null;
        }
    }

    public void vendorSend(byte[] vAddr, int unit, int opcode, byte[] data) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) vendor(n, unit, opcode, data);
        }
    }

    public void vendorSendGroup(byte groupId, int opcode, byte[] data) {
        synchronized (list) {
            for (SimNode n : groupNodes(groupId)) vendor(n, 0, opcode, data);
        }
    }

    // ---------------------------------------------------------------- sensors and control targets

    private void controlTarget(SimNode n, byte type, byte[] target) {
        if (target != null) {
            n.controlType = type;
            n.controlTarget = target.clone();
        }
        byte[] a = n.bean.vAddr.clone(), t = n.controlTarget.clone();
        byte ty = n.controlType;
        emit(cb -> cb.onClientControlTargetStatus(SRC, a, (byte) 0, ty, t));
    }

    public void clientControlTargetGet(byte[] vAddr, int unit) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) controlTarget(n, (byte) 0, null);
        }
    }

    public void clientControlTargetSet(byte[] vAddr, int unit, byte type, byte[] target, byte ack) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) controlTarget(n, type, target == null ? new byte[0] : target);
        }
    }

    public void clientControlTargetSetGroup(byte groupId, byte type, byte[] target, byte ack) {
        synchronized (list) {
            for (SimNode n : groupNodes(groupId)) controlTarget(n, type, target == null ? new byte[0] : target);
        }
    }

    private void sensorSetting(SimNode n, byte property) {
        byte[] a = n.bean.vAddr.clone();
        byte on = (byte) (n.sensorEnable ? 1 : 0);
        short sens = (short) n.sensitivity;
        emit(cb -> cb.onSensorSettingChanged(SRC, a, (byte) 0, property, on, sens, new DeviceBean.SensorCadence()));
    }

    public void sensorSettingGet(byte[] vAddr, int unit, byte property) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) sensorSetting(n, property);
        }
    }

    public void sensorSettingSet(byte[] vAddr, int unit, byte property, boolean enable, short sensitivity, byte ack) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) {
                n.sensorEnable = enable;
                n.sensitivity = u16(sensitivity);
                sensorSetting(n, property);
            }
        }
    }

    /** What the addressed node keeps of its sensor setting: {enable (1 or 0), sensitivity}; null if no such node. */
    public int[] sensorSettingKept(byte[] vAddr) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) return new int[]{n.sensorEnable ? 1 : 0, n.sensitivity};
            return null;
        }
    }

    /** Answers with the node's sensor data from the data file. */
    public void sensorDataGet(byte[] vAddr, int unit, byte property) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) {
                byte[] a = n.bean.vAddr.clone(), data = n.sensorData.clone();
                emit(cb -> cb.onSensorDataReceived(SRC, a, property, data));
            }
        }
    }

    private void activeLimits(SimNode n, byte[] sensorMacInv, boolean add, int sh, int sm, int eh, int em) {
        String mac = Util.byte2HexStr(sensorMacInv);
        for (Iterator<MeshFunc.MotionActiveLimit> it = n.limits.iterator(); it.hasNext(); ) {
            if (it.next().sensorMac.equals(mac)) it.remove();
        }
        if (add) {
            MeshFunc.MotionActiveLimit l = new MeshFunc.MotionActiveLimit();
            l.sensorMac = mac;
            l.startHour = sh;
            l.startMinute = sm;
            l.endHour = eh;
            l.endMinute = em;
            n.limits.add(l);
        }
        byte[] a = n.bean.vAddr.clone();
        List<MeshFunc.MotionActiveLimit> copy = new ArrayList<>(n.limits);
        emit(cb -> cb.onSensorMotionActiveLimit(SRC, a, (byte) 0, copy));
    }

    public void sensorMotionActiveLimitAdd(byte[] vAddr, int unit, int a, int b, byte[] sensorMacInv,
                                           int startHour, int startMin, int endHour, int endMin, byte ack) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) activeLimits(n, sensorMacInv, true, startHour, startMin, endHour, endMin);
        }
    }

    public void sensorMotionActiveLimitAddGroup(byte groupId, int a, int b, byte[] sensorMacInv,
                                                int startHour, int startMin, int endHour, int endMin, byte ack) {
        synchronized (list) {
            for (SimNode n : groupNodes(groupId)) activeLimits(n, sensorMacInv, true, startHour, startMin, endHour, endMin);
        }
    }

    public void sensorMotionActiveLimitDel(byte[] vAddr, int unit, byte[] sensorMacInv, int a, byte ack) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) activeLimits(n, sensorMacInv, false, 0, 0, 0, 0);
        }
    }

    public void sensorMotionActiveLimitDelGroup(byte groupId, byte[] sensorMacInv, int a, byte ack) {
        synchronized (list) {
            for (SimNode n : groupNodes(groupId)) activeLimits(n, sensorMacInv, false, 0, 0, 0, 0);
        }
    }

    /** Stores enable + the nine step values on the unit and reports them back in both callback shapes. */
    private void stepSetting(SimNode n, int i, byte enable, short[] v) {
        int[] cfg = n.unitCfg.get(i);
        cfg[SimNode.CFG_STEP] = enable;
        for (int k = 0; k < 9; k++) cfg[SimNode.CFG_STEP + 1 + k] = u16(v[k]);
        byte[] a = n.bean.vAddr.clone();
        int[] s = Arrays.copyOfRange(cfg, SimNode.CFG_STEP + 1, SimNode.CFG_STEP + 10);
        emit(cb -> {
            cb.onSensorMotionStepSettingChanged(SRC, a, (byte) 0, enable, s[0], (short) s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8]);
            cb.onSensorMotionStepSettingChanged(SRC, a, (byte) i, (byte) 0, enable, s[0], (short) s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8]);
        });
    }

    /** What the addressed unit keeps of its motion step setting: {enable, then the nine values as set}; null if no such node. */
    public int[] motionStepSetting(byte[] vAddr, int unit) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) {
                int[] cfg = n.unitCfg.get(Math.max(0, Math.min(unit, n.unitCfg.size() - 1)));
                return Arrays.copyOfRange(cfg, SimNode.CFG_STEP, SimNode.CFG_STEP + 10);
            }
            return null;
        }
    }

    public void sensorMotionStepSettingSet(byte[] vAddr, int unit, byte enable, short stepTime, short function, short stepLevel,
                                           short para1, short para2, short step2Time, short step2Level, short finalLevel,
                                           short offDuration, byte ack) {
        short[] v = {stepTime, function, stepLevel, para1, para2, step2Time, step2Level, finalLevel, offDuration};
        each(vAddr, unit, (n, i, u) -> stepSetting(n, i, enable, v));
    }

    public void sensorMotionStepSettingSetGroup(byte groupId, byte enable, short stepTime, short function, short stepLevel,
                                                short para1, short para2, short step2Time, short step2Level, short finalLevel,
                                                short offDuration, byte ack) {
        short[] v = {stepTime, function, stepLevel, para1, para2, step2Time, step2Level, finalLevel, offDuration};
        eachGroup(groupId, (n, i, u) -> stepSetting(n, i, enable, v));
    }

    // ---------------------------------------------------------------- gateway IP settings

    private void ipStatus(SimNode n) {
        byte[] a = n.bean.vAddr.clone();
        emit(cb -> cb.onIpSetStatus(SRC, a, (byte) 0));
    }

    public void setIpDHCP(byte[] vAddr, byte mode) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) {
                n.ip[14] = mode;
                ipStatus(n);
            }
        }
    }

    /** ip: address, router and mask, 4 bytes each. */
    public void setIpStatic(byte[] vAddr, byte[] ip, byte mode) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) {
                System.arraycopy(ip, 0, n.ip, 0, Math.min(12, ip.length));
                n.ip[14] = mode;
                ipStatus(n);
            }
        }
    }

    public void getIpInfo(byte[] vAddr) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) {
                byte[] a = n.bean.vAddr.clone(), ip = n.ip.clone();
                emit(cb -> cb.onIpCurrentGet(SRC, a, ip));
            }
        }
    }

    public void getIpSetting(byte[] vAddr) {
        synchronized (list) {
            for (SimNode n : targets(vAddr)) {
                byte[] a = n.bean.vAddr.clone(), ip = n.ip.clone();
                emit(cb -> cb.onIpSettingGet(SRC, a, ip));
            }
        }
    }
}
