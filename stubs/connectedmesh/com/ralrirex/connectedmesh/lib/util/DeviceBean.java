// Stand-in for the vendor BLE-mesh library (simulated mesh, no radio): a node of the simulated mesh.
package com.ralrirex.connectedmesh.lib.util;

import java.util.ArrayList;
import java.util.List;

/**
 * One mesh node as the apps see it. Levels, lightness, temperature, hue and saturation are
 * unsigned 16-bit values (0..65535) held in ints.
 */
public class DeviceBean {
    public String btAddrStr = "";
    public String deviceName = "";
    /** Virtual (mesh) address, 4 bytes. */
    public byte[] vAddr = new byte[4];
    public List<UnitInfo> unitInfoList = new ArrayList<>();
    public short appId;
    public short productId;
    public short companyId;
    public int rssi;
    public String ver = "";
    public int versionMajor;
    public int versionMinor;
    /** 2 = low-power node, 0 = mains powered. */
    public int device_power;

    public String getBtAddrStr() {
        return btAddrStr;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** One element (loop) of a node. */
    public static class UnitInfo {
        public String name = "";
        public boolean onoff;
        public int level;
        public int restoreLevel;
        /** 2 on/off, 3 level, 4 CTL, 5 HSL. */
        public int functionId = 2;
        public List<Integer> groupList = new ArrayList<>();
        public Ctl ctl = new Ctl();
        public Ctl restoreCtl = new Ctl();
        public Hsl hsl = new Hsl();
        public Hsl restoreHsl = new Hsl();
    }

    public static class Ctl {
        public int lightness;
        public int temperature;
    }

    public static class Hsl {
        public int lightness;
        public int hue;
        public int saturation;
    }

    /** Sensor cadence reported with sensor settings (the simulation has none to report). */
    public static class SensorCadence {
    }

    /** Astronomical clock entry (callback element type only). */
    public static class AstroClock {
    }
}
