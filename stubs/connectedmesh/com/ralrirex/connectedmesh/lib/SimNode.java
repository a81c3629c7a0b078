// Stand-in for the vendor BLE-mesh library (simulated mesh, no radio): state of one simulated node.
package com.ralrirex.connectedmesh.lib;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A node of the simulated mesh: the DeviceBean the apps see plus what the node keeps. */
final class SimNode {
    final DeviceBean bean = new DeviceBean();
    /** Mesh id (8 upper-case hex digits) the node belongs to; null while unprovisioned (discoverable). */
    String mesh;
    boolean lowPower;
    int appearance;
    /** Device level an unprovisioned node advertises (2: a gateway). */
    int level;
    /** Last vendor payload per "OPCODE:SUB" key (hex), see MeshService.vendor. */
    final Map<String, byte[]> vendor = new HashMap<>();
    /** Per unit: scene id -> stored unit state. */
    final List<TreeMap<Integer, DeviceBean.UnitInfo>> scenes = new ArrayList<>();
    /** Per unit: default transition time, lightness range {min, max}, motion step setting {enable, 9 values}. */
    final List<int[]> unitCfg = new ArrayList<>();
    boolean sensorEnable;
    int sensitivity;
    byte[] sensorData = new byte[0];
    byte controlType;
    byte[] controlTarget = new byte[7];
    final List<MeshFunc.MotionActiveLimit> limits = new ArrayList<>();
    /** ip(4) router(4) mask(4) port(2, big-endian) mode(1), as the gateway screens read it. */
    byte[] ip = new byte[15];

    static final int CFG_TRANSITION = 0, CFG_MIN = 1, CFG_MAX = 2, CFG_STEP = 3, CFG_LEN = CFG_STEP + 10;

    static SimNode fromJson(JSONObject o) throws JSONException {
        SimNode n = new SimNode();
        DeviceBean b = n.bean;
        b.btAddrStr = normMac(o.getString("mac"));
        b.deviceName = o.optString("name", "");
        b.appId = (short) num(o, "appId", 0);
        b.productId = (short) num(o, "productId", 0);
        b.companyId = (short) num(o, "companyId", 0);
        b.rssi = o.optInt("rssi", -60);
        String[] ver = o.optString("version", "1.0").split("\\.");
        b.versionMajor = Integer.parseInt(ver[0]);
        b.versionMinor = ver.length > 1 ? Integer.parseInt(ver[1]) : 0;
        b.ver = b.versionMajor + "." + b.versionMinor;
        n.lowPower = o.optBoolean("lowPower", false);
        b.device_power = n.lowPower ? 2 : 0;
        n.appearance = num(o, "appearance", 0);
        n.level = o.optInt("level", 0);
        if (o.has("mesh") && !o.optBoolean("discoverable", false)) n.mesh = o.getString("mesh").toUpperCase();
        if (o.has("vaddr")) b.vAddr = Util.hexStringToBytes(o.getString("vaddr"));
        JSONArray units = o.optJSONArray("units");
        for (int i = 0; units != null && i < units.length(); i++) b.unitInfoList.add(unit(units.getJSONObject(i)));
        if (b.unitInfoList.isEmpty()) b.unitInfoList.add(new DeviceBean.UnitInfo());
        for (int i = 0; i < b.unitInfoList.size(); i++) {
            n.scenes.add(new TreeMap<>());
            int[] cfg = new int[CFG_LEN];
            cfg[CFG_MAX] = 0xFFFF;
            n.unitCfg.add(cfg);
        }
        JSONObject vendor = o.optJSONObject("vendor");
        for (Iterator<String> it = vendor == null ? null : vendor.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            n.vendor.put(k.toUpperCase(), Util.hexStringToBytes(vendor.getString(k)));
        }
        JSONObject sensor = o.optJSONObject("sensor");
        if (sensor != null) {
            n.sensorEnable = sensor.optBoolean("enable", false);
            n.sensitivity = sensor.optInt("sensitivity", 0);
            n.sensorData = Util.hexStringToBytes(sensor.optString("data", ""));
        }
        byte[] ip = Util.hexStringToBytes(o.optString("ip", ""));
        System.arraycopy(ip, 0, n.ip, 0, Math.min(ip.length, n.ip.length));
        return n;
    }

    private static DeviceBean.UnitInfo unit(JSONObject o) throws JSONException {
        DeviceBean.UnitInfo u = new DeviceBean.UnitInfo();
        u.name = o.optString("name", "");
        boolean on = o.optBoolean("onoff", o.optInt("level", 1) > 0);
        u.onoff = true;
        u.level = o.optInt("level", 0xFFFF);
        u.restoreLevel = u.level > 0 ? u.level : 0xFFFF;
        JSONObject ctl = o.optJSONObject("ctl");
        JSONObject hsl = o.optJSONObject("hsl");
        if (ctl != null) {
            u.ctl.lightness = ctl.optInt("lightness", u.level);
            u.ctl.temperature = ctl.optInt("temperature", 0x8000);
        }
        if (hsl != null) {
            u.hsl.lightness = hsl.optInt("lightness", u.level);
            u.hsl.hue = hsl.optInt("hue", 0);
            u.hsl.saturation = hsl.optInt("saturation", 0);
        }
        copy(u.ctl, u.restoreCtl);
        copy(u.hsl, u.restoreHsl);
        if (!on) setOnOff(u, false);
        u.functionId = o.optInt("functionId", hsl != null ? 5 : ctl != null ? 4 : o.has("level") ? 3 : 2);
        JSONArray groups = o.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) u.groupList.add(groups.getInt(i) & 0xFF);
        return u;
    }

    /** A number, or a string of hex digits ("F101", "0x8008"). */
    private static int num(JSONObject o, String key, int def) throws JSONException {
        Object v = o.opt(key);
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) return Integer.parseInt(((String) v).replaceFirst("^0[xX]", ""), 16);
        return def;
    }

    /** "a4c13810000a" or "a4:c1:38:10:00:0a" -> "A4:C1:38:10:00:0A". */
    static String normMac(String mac) {
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) sb.append(sb.length() == 0 ? "" : ":").append(hex, i, i + 2);
        return sb.toString();
    }

    boolean hasGroup(int group) {
        for (DeviceBean.UnitInfo u : bean.unitInfoList) if (group == 0 || u.groupList.contains(group)) return true;
        return false;
    }

    List<Integer> groupsOf(int unit) {
        return new ArrayList<>(bean.unitInfoList.get(Math.max(0, Math.min(unit, bean.unitInfoList.size() - 1))).groupList);
    }

    /** Factory reset when the node leaves its mesh: it forgets groups, scenes and links and becomes discoverable. */
    void reset() {
        mesh = null;
        for (int i = 0; i < bean.unitInfoList.size(); i++) {
            bean.unitInfoList.get(i).groupList.clear();
            scenes.get(i).clear();
        }
        limits.clear();
        controlType = 0;
        controlTarget = new byte[7];
    }

    // ---- unit state changes (all values unsigned 16-bit) ----

    static void setOnOff(DeviceBean.UnitInfo u, boolean on) {
        if (on == u.onoff) return;
        if (on) {
            u.level = u.restoreLevel > 0 ? u.restoreLevel : 0xFFFF;
            u.ctl.lightness = u.restoreCtl.lightness > 0 ? u.restoreCtl.lightness : u.level;
            u.hsl.lightness = u.restoreHsl.lightness > 0 ? u.restoreHsl.lightness : u.level;
        } else {
            if (u.level > 0) u.restoreLevel = u.level;
            if (u.ctl.lightness > 0) copy(u.ctl, u.restoreCtl);
            if (u.hsl.lightness > 0) copy(u.hsl, u.restoreHsl);
            u.level = 0;
            u.ctl.lightness = 0;
            u.hsl.lightness = 0;
        }
        u.onoff = on;
    }

    static void setLevel(DeviceBean.UnitInfo u, int level) {
        level = Math.max(0, Math.min(0xFFFF, level));
        u.level = level;
        u.ctl.lightness = level;
        u.hsl.lightness = level;
        u.onoff = level > 0;
        if (level > 0) {
            u.restoreLevel = level;
            copy(u.ctl, u.restoreCtl);
            copy(u.hsl, u.restoreHsl);
        }
    }

    static void setCtl(DeviceBean.UnitInfo u, int lightness, int temperature) {
        u.ctl.temperature = Math.max(0, Math.min(0xFFFF, temperature));
        setLevel(u, lightness);
    }

    static void setHsl(DeviceBean.UnitInfo u, int lightness, int hue, int saturation) {
        u.hsl.hue = hue;
        u.hsl.saturation = saturation;
        setLevel(u, lightness);
    }

    static DeviceBean.UnitInfo snapshot(DeviceBean.UnitInfo u) {
        DeviceBean.UnitInfo s = new DeviceBean.UnitInfo();
        restore(s, u);
        return s;
    }

    /** Copies the light state (not name, groups or function) from src into u. */
    static void restore(DeviceBean.UnitInfo u, DeviceBean.UnitInfo src) {
        u.onoff = src.onoff;
        u.level = src.level;
        u.restoreLevel = src.restoreLevel;
        copy(src.ctl, u.ctl);
        copy(src.restoreCtl, u.restoreCtl);
        copy(src.hsl, u.hsl);
        copy(src.restoreHsl, u.restoreHsl);
    }

    private static void copy(DeviceBean.Ctl from, DeviceBean.Ctl to) {
        to.lightness = from.lightness;
        to.temperature = from.temperature;
    }

    private static void copy(DeviceBean.Hsl from, DeviceBean.Hsl to) {
        to.lightness = from.lightness;
        to.hue = from.hue;
        to.saturation = from.saturation;
    }
}
