// Stand-in for the vendor BLE-mesh library (simulated mesh, no radio): int/byte helpers for mesh ids.
package com.ralrirex.connectedmesh.lib.util;

/** Big-endian int conversions, used for 4-byte mesh ids: 123456789 <-> {07,5B,CD,15}. */
public class BleUtil {
    public static byte[] int2byte(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public static int byte2int(byte[] b) {
        int v = 0;
        for (int i = 0; b != null && i < 4 && i < b.length; i++) v = v << 8 | (b[i] & 0xFF);
        return v;
    }

    public static String bytesToHexString(byte[] b) {
        return Util.byte2HexStr(b).toLowerCase();
    }
}
