package com.calbenor.ble.mghome.utils.vendor;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.List;

/**
 * J2 设备（appId 0xF106）的 ping 状态: the vendor part of its ping answer holds, from dataOffset, a
 * byte of on/off bits (bit i = unit i) and then each unit's level (16-bit little-endian). The
 * device's units are updated in place so the lists show the live state.
 */
public class VendorJ2 {

    private VendorJ2() {
    }

    public static VendorJ2 getInstance() {
        return VendorJ2Holder.instance;
    }

    private static class VendorJ2Holder {
        private static VendorJ2 instance = new VendorJ2();
    }

    public void j2PingStatus(DeviceBean deviceBean, short dataOffset, byte[] data, int len) {
        if (deviceBean == null || data == null) {
            return;
        }
        int start = dataOffset & 0xFFFF;
        int end = Math.min(data.length, start + len);
        if (start >= end) {
            return;
        }
        List<DeviceBean.UnitInfo> units = deviceBean.unitInfoList;
        if (units == null) {
            return;
        }
        int bits = data[start] & 0xFF;
        for (int i = 0; i < units.size() && i < 8; i++) {
            DeviceBean.UnitInfo unit = units.get(i);
            unit.onoff = ((bits >> i) & 0x01) != 0;
            int at = start + 1 + i * 2;
            if (at + 1 < end) {
                unit.level = (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
            }
        }
    }
}
