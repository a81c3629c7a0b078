/*
 * Pairs a mesh device with the unit index it is to be moved to; unitIndex is 0 until set.
 */
package com.calbenor.ble.mghome.entity;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

public class MoveBleBean {
    //设备的bean
    private DeviceBean dev;
    //目标索引
    private int unitIndex;

    public DeviceBean getDev() {
        return dev;
    }

    public void setDev(DeviceBean dev) {
        this.dev = dev;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }
}
