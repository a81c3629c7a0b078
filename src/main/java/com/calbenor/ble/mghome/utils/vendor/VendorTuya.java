package com.calbenor.ble.mghome.utils.vendor;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.List;

/**
 * 涂鸦设备的 ping 状态 (vendor type 0xFE): the vendor part of its ping answer holds, from dataOffset,
 * the on/off byte (0 off, else on) and the level (16-bit little-endian) of its single unit. The
 * device's unit is updated in place so the lists show the live state.
 */
public class VendorTuya {

    private VendorTuya() {
    }

    public static VendorTuya getInstance() {
        return VendorTuyaHolder.instance;
    }

    private static class VendorTuyaHolder {
        private static VendorTuya instance = new VendorTuya();
    }

    public void tuyaPingStatus(DeviceBean deviceBean, short dataOffset, byte[] data, int len) {
        if (deviceBean == null || data == null) {
            return;
        }
        int start = dataOffset & 0xFFFF;
        int end = Math.min(data.length, start + len);
        List<DeviceBean.UnitInfo> units = deviceBean.unitInfoList;
        if (start >= end || units == null || units.isEmpty()) {
            return;
        }
        DeviceBean.UnitInfo unit = units.get(0);
        unit.onoff = data[start] != 0;
        if (start + 2 < end) {
            unit.level = (data[start + 1] & 0xFF) | (data[start + 2] & 0xFF) << 8;
        }
    }
}
