/*
 * Represents one GATT operation on a characteristic: either a read, or a write of a byte array,
 * optionally after a pause. The caller passes a BluetoothGatt to executeCommand, which finds the
 * service and characteristic by UUID, waits, and then issues the request. getdata exposes the
 * payload.
 */
package com.ralrirex.ble.lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

class DelayCommand extends BluetoothCommand {

    private static final String TAG = "DelayCommand";
    public byte[] data = null;
	BluetoothDevice remoteDevice;
	boolean no_resp;
	int delay = 0;
    boolean read_char;
	UUID service, characteristic;

	/**
	 * Builds a read command. data stays null, so getdata returns null, and no_resp is set here but
	 * not used for reads.
	 */
	public DelayCommand(BluetoothDevice remoteDevice, int delay, UUID service, UUID characteristic) {
		this.remoteDevice = remoteDevice;
		this.characteristic = characteristic;
		this.service = service;
		no_resp = true;
		this.delay = delay;
        read_char = true;
	}

	public DelayCommand(byte[] data, BluetoothDevice remoteDevice, int delay, boolean no_resp, UUID service, UUID characteristic) {
		this.data = data;
		this.remoteDevice = remoteDevice;
		this.characteristic = characteristic;
		this.service = service;
		this.no_resp = no_resp;
		this.delay = delay;
        read_char = false;
	}

    @Override
    public byte[] getdata(){
        return data;
    }

	@Override
	public void executeCommand(BluetoothGatt gatt) {
		// A missing gatt, service or characteristic is logged and the method returns without
		// waiting or sending.
		if (gatt == null) {
			Util.print(TAG, "lost connection");
			return;
		}

		//TODO: check characteristic property
		BluetoothGattService gattService = gatt.getService(service);
		if (gattService == null) {
			Util.print(TAG, "service not found!");
			return;
		}

		BluetoothGattCharacteristic gattChar = gattService.getCharacteristic(characteristic);
		if (gattChar == null) {
			Util.print(TAG, "char not found!");
			return;
		}

		// The pause blocks the calling thread before the request is issued. A zero or negative
		// delay skips it.
		if (delay > 0) {
			Util.sleep(delay);
		}

        if (read_char) {
            gatt.readCharacteristic(gattChar);
        } else {
            gattChar.setValue(data);
            // no_resp true selects write without response. false selects the default acknowledged
            // write.
            if (! no_resp)
                gattChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            else
                gattChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

            gatt.writeCharacteristic(gattChar);
        }
    }
}
