package com.ralrirex.ble.lib;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Every hook has an empty default body, so a subclass overrides only the events it needs.
 */
public abstract class PlBleCallback {

	/**
	 *  Invoked when the remote device has responded with new data, or is reporting new data in the form of a notification or indication.
	 * @param data byte array of received data
	 * @param characteristic UUID of the characteristic had the data or the command was sent to
	 */

    public void onDataReceived(byte[] data, UUID characteristic){

    }

	/**
	 *  Invoked when data has been written to the device.
	 * @param data byte array of send data
	 * @param characteristic UUID of the characteristic had the data or the command was sent to
	 */

	public void onDataSent(byte[] data, UUID characteristic){

    }

	/**
	 *  Invoked when a characteristic value has been read.
	 * @param status read status
	 * @param data byte array of read data
	 * @param characteristic UUID of the characteristic had been read
	 */

	public void onCharRead(int status, byte[] data, UUID characteristic){

    }

	/**
	 * Invoked when an mtu negotiation has been finished and its result got
	 * @param mtu negotiated mtu
	 */

	public void onMtuChanged(int mtu){

    }

	/**
	 * Invoked when a device name change has been processed
	 * @param name_changed whether or not device name is changed
	 */

	public void onDeviceNameChanged(boolean name_changed){

    }

	/**
	 * Invoked when device's connection state is changed
	 * @param address address of the device whose connection state changed
	 * @param state state that is changed to
	 */

	public void onDeviceStatusChanged(String address, int state){

    }

    /**
     * Empty by default, like the other hooks.
     */
    public void onCharFound(ArrayList<UUID> write, ArrayList<UUID> read, ArrayList<UUID> notify){

    }
}
