package com.ralrirex.ble.lib;

import android.util.Log;

import java.util.UUID;

/**
 * Status codes, UUIDs and byte helpers shared by the BLE library and the OTA code.
 */
public class Util {
	public static final int PL_OK = 0;
	public static final int PL_BT_ERR = -1;

	/** Client Characteristic Configuration descriptor, written to enable notifications. */
	public static final UUID UUID_CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Low-power OTA service and characteristics. The device's own values are not in this tree;
	 * these are stand-in values that the OTA device stand-in must use as well.
	 */
	public static final UUID UUID_TIGER_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_TIGER_UPGRADE_CMD = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_TIGER_UPGRADE_DATA = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_TIGER_UPGRADE_FW_INFO = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");

	/** File logging through PlLog stays off; PlLog then writes nothing. */
	private static boolean filelog_enable = false;

	private Util() {}

	public static void print(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static boolean get_filelog_enable() {
		return filelog_enable;
	}

	/**
	 * Compares len bytes of a, from off, with the first len bytes of b.
	 */
	public static boolean byte_equal(byte[] a, byte[] b, int off, int len) {
		if (a == null || b == null || off < 0 || a.length < off + len || b.length < len)
			return false;
		for (int i = 0; i < len; i++) {
			if (a[off + i] != b[i])
				return false;
		}
		return true;
	}

	/** Upper-case hex without separators, e.g. "0A1B". */
	public static String byte2HexStr(byte[] data) {
		return toHex(data, "");
	}

	/** Upper-case hex with a space after each byte, e.g. "0A 1B ". */
	public static String byte2HexStr_haspace(byte[] data) {
		return toHex(data, " ");
	}

	private static String toHex(byte[] data, String sep) {
		if (data == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xff)).append(sep);
		}
		return sb.toString();
	}

	/** Writes v little-endian into dst[off..off+3]. */
	public static void int2byte(int v, byte[] dst, int off) {
		for (int i = 0; i < 4; i++) {
			dst[off + i] = (byte) (v >> (8 * i));
		}
	}

	/** Writes v little-endian into dst[off..off+1]. */
	public static void short2byte(short v, byte[] dst, int off) {
		dst[off] = (byte) v;
		dst[off + 1] = (byte) (v >> 8);
	}
}
