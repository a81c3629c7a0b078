/*
 * Pairs a scanned Bluetooth device with the signal strength it was seen at, for one row of the
 * add-device list; both fields stay settable, so a row's RSSI can be updated in place.
 */
package com.calbenor.ble.mghome.entity;

import android.bluetooth.BluetoothDevice;

/**
 * 添加设备列表显示
 */

public class AddBleBean {
    //设备的蓝牙信息
    private BluetoothDevice bleDev;
    //设备的信号强度
    private int rssi;

    public AddBleBean() {
    }

    public AddBleBean(BluetoothDevice bleDev, int rssi) {
        this.bleDev = bleDev;
        this.rssi = rssi;
    }

    public BluetoothDevice getBleDev() {
        return bleDev;
    }

    public void setBleDev(BluetoothDevice bleDev) {
        this.bleDev = bleDev;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
