package com.ralrirex.ble.lib;

import android.bluetooth.BluetoothDevice;

/**
 * Receives every advertisement PlBleService.scanDevices(true) reports.
 */
public interface PlBleScanCallback {

	/**
	 * @param device the advertising device
	 * @param scanRecord the raw advertisement and scan response bytes
	 * @param rssi received signal strength in dBm
	 */
	void onDeviceFound(BluetoothDevice device, byte[] scanRecord, int rssi);
}
