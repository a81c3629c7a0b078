package com.ralrirex.ble.lib;

import android.bluetooth.BluetoothGatt;

/**
 * One GATT operation waiting in PlBleService's command queue.
 */
public abstract class BluetoothCommand {

    /**
     * The bytes this command writes, or null when it only reads.
     */
    public abstract byte[] getdata();

    /**
     * Issues the operation on gatt, which is null once the link is lost.
     */
    public abstract void executeCommand(BluetoothGatt gatt);
}
