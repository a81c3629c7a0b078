/*
 * Decides from a scanned device's advertising bytes, and failing that from its name and address,
 * whether the device is accepted, and also offers byte and string conversions and a CRC-32
 * accumulator. isTigerSingle drives the check: it tries isSigMeshTiger, then the two
 * manufacturer-data matchers, then a name rule. Each matcher walks the scan record as a chain of
 * length-type-data structures with its own ByteBuffer, so they share no state. isConnectedMesh
 * reads the advertised name through getName, which uses bytesToAscii. CRC32 stands apart and keeps
 * a running remainder per instance.
 */
package com.ralrirex.ble.lib;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AppUtil {
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String TAG = "AppUtil";

	/**
	 * Returns true on the first rule that matches, in the order below. Example for the name rule:
	 * address AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF once the colons are dropped, so a name longer
	 * than 15 characters that starts with "PL" and ends in aabbccddeeff matches, ignoring case.
	 */
	public static boolean isTigerSingle(BluetoothDevice device, byte[] scan_resp) {
		if (isSigMeshTiger(scan_resp))
			return true;
		// check broadcast packet for magic string
		if (isConnectedMeshConnectable(scan_resp) || isConnectedMesh(scan_resp, "")) {
            return true;
		} else {
			if (device.getName() != null && (device.getName()).startsWith("PL") && device.getName().length() > 15) {
				Log.w(TAG, device.getName());
				int index = device.getName().length();
				String check_string = (device.getName()).substring(index - 12, index);
				// the last 12 characters of the name must match the device address
				if ((device.getAddress()).replace(":", "").equalsIgnoreCase(check_string))
					return true;
			}
		}
		return false;
	}

    /**
     * Checks the manufacturer specific data for a connectable mesh device.
     */
    static byte[] mesh_unconnectable = {(byte)0xff, (byte)0xff, (byte)0xc0, (byte)0xff, (byte)0x02};
    /**
     * Each structure starts with a length byte that covers its type byte and data, and a zero
     * length ends the walk as padding. Only manufacturer-specific data (type 0xFF) of length 11 or
     * 26 is examined. Example: for 02 01 06 the length is 2 and the type is 1, and the skip of 1
     * moves past the single data byte to the next length.
     */
    public static boolean isConnectedMeshConnectable(byte[] scanRecord){
        ByteBuffer bb = ByteBuffer.wrap(scanRecord);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        while (bb.remaining() > 2) {
            byte length = bb.get();
            if (length == 0)
                return false;

            byte type = bb.get();
            if (type == (byte)0xff && (length == 0x0B || length == 0x1A) && bb.remaining() >= length) {
                byte mbuf[] = new byte[26];
                bb.get(mbuf,0,length);

                // After the shared prefix, the short form needs byte 4 equal to 0x01, and the long
                // form needs byte 4 equal to 0x02 and byte 20 equal to 0xA1.
                if (Util.byte_equal(mbuf, mesh_unconnectable, 0, 4) == true) {
                    if (length == 0x0B && mbuf[4] == (byte)0x01) {
                        return true;
                    }
                    else if (length == 0x1A && mbuf[4] == (byte)0x02 && mbuf[20] == (byte)0xa1) {
                        return true;
                    }
                }
                // Rewinds to just after the type byte, so the common skip below moves past this
                // field as it does for any other type.
                bb.position(bb.position() - length);
            }
            // skip the rest of the field; the length byte is treated as signed
            byte skip = (byte) (length - 1);
            // A length of 1 gives a skip of 0 because the field holds only its type byte. A skip
            // larger than what remains ends the walk with no match.
            if (skip > 0) {
                if (skip > bb.remaining())
                    break;
                bb.position(bb.position() + skip);
            }
        }
        return false;
    }

    /**
     * Checks the manufacturer specific data for a mesh device, optionally filtered by device name.
     */
    private static boolean isConnectedMesh(byte[] scanRecord, String filter_name){
        byte[] mouselet_5byte = {(byte)0xff, (byte)0xff, (byte)0xc0, (byte)0xff};
        byte[] mouselet_5byte2 = {(byte)0xff, (byte)0xff, (byte)0xc1, (byte)0xff};
        ByteBuffer bb = ByteBuffer.wrap(scanRecord);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        while (bb.remaining() > 2) {
            byte length = bb.get();
            if (length == 0)
                break;

            byte type = bb.get();
            // Only the first five data bytes are read, so any manufacturer field longer than 5
            // qualifies. The else branch rewinds them for the common skip.
            if (type == (byte)0xff && length > 5 && bb.remaining() >= 5) {
                byte mbuf[] = new byte[5];
                bb.get(mbuf,0,5);

                if ((Util.byte_equal(mbuf, mouselet_5byte, 0, 4) || Util.byte_equal(mbuf, mouselet_5byte2, 0, 4)) && (mbuf[4] == (byte)0x09)) {
                    // A record without a name gives "" and so passes the empty-filter test. A
                    // non-empty filter must equal the name, ignoring case. The first matching
                    // field decides the result.
                    if (filter_name.length() == 0)
                        return (!getName(scanRecord).equalsIgnoreCase("Mouselet") && !getName(scanRecord).equalsIgnoreCase("Qinrui")) ;
                    else
                        return getName(scanRecord).equalsIgnoreCase(filter_name);
                }else
                    bb.position(bb.position() - 5);
            }
            byte skip = (byte) (length - 1);
            if (skip > 0) {
                if (skip > bb.remaining())
                    break;
                bb.position(bb.position() + skip);
            }
        }
        return false;
    }

    /**
     * The 16-bit UUID list (type 0x03) must hold exactly one UUID (length 3). The bytes are
     * little-endian, so 27 18 is 0x1827 and 28 18 is 0x1828. A list with more UUIDs is skipped
     * without being checked.
     */
    private static boolean isSigMeshTiger(byte[] scanRecord){
        byte[] mesh_provisioning_uuid = {0x27, 0x18};				// mesh provisioning service
        byte[] mesh_proxy_uuid = {0x28, 0x18};				// mesh proxy service

        ByteBuffer bb = ByteBuffer.wrap(scanRecord);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        while (bb.remaining() > 2) {
            byte length = bb.get();
            if (length == 0)
                break;

            byte type = bb.get();

            if (type == (byte)0x03 && length == 0x03 && bb.remaining() >= 2) {

                byte mbuf[] = new byte[2];
                bb.get(mbuf,0,2);

                if (Util.byte_equal(mbuf, mesh_provisioning_uuid, 0, 2) || Util.byte_equal(mbuf, mesh_proxy_uuid, 0, 2))
                    return true;
                else
                    bb.position(bb.position() - 2);
            }
            byte skip = (byte) (length - 1);
            if (skip > 0) {
                if (skip > bb.remaining())
                    break;
                bb.position(bb.position() + skip);
            }
        }
        return false;
    }

    /**
     * Returns null for a null or empty array, a negative offset, a non-positive length, or a slice
     * that runs past the end. Example: a 5-byte array with offset 3 and length 3 fails because
     * only 2 bytes remain. ISO-8859-1 maps each byte to the character with the same code, so 41 42
     * gives "AB".
     */
    public static String bytesToAscii(byte[] bytes, int offset, int length) {
        String result = null;
        if (bytes ==null|| bytes.length==0|| offset<0|| length<=0)
            return result;
        if (offset>=bytes.length|| bytes.length-offset<length){
            return result;
        }
        byte[] array = new byte[length];
        System.arraycopy(bytes, offset, array, 0, length);
        try {
            result = new String(array, "ISO8859-1");
        } catch (UnsupportedEncodingException e) {
            result = null;
        }
        return result;
    }

    /**
     * Returns the data of the first complete-local-name structure (type 0x09). It returns "" when
     * there is none, when the name is empty, or when the data runs past the buffer. A shortened
     * name (type 0x08) is not recognised.
     */
    private static String getName(byte[] scanRecord) {
        ByteBuffer bb = ByteBuffer.wrap(scanRecord);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        while (bb.remaining() > 2) {
            byte length = bb.get();
            if (length == 0)
                break;

            byte type = bb.get();
            if (type == (byte)0x09) {
                if (length < 2 || bb.remaining() < length - 1)
                    return "";
                byte mbuf[] = new byte[length - 1];
                bb.get(mbuf, 0, length - 1);
                return AppUtil.bytesToAscii(mbuf, 0, length - 1);
            } else {
                byte skip = (byte) (length - 1);
                if (skip > 0) {
                    if (skip > bb.remaining())
                        break;
                    bb.position(bb.position() + skip);
                }
            }
        }
        return "";
    }


    /**
     * ascii : 41 42 43 44  -> String: ABCD
     */
    public static String asciiToString(String hexStr){
        StringBuffer sb = new StringBuffer();
        // An empty input or a double space leaves an empty token, and Integer.parseInt throws
        // NumberFormatException on it or on any token that is not hex.
        String[] chars = hexStr.split(" ");
        for (int i = 0; i < chars.length; i++) {

            sb.append((char) Integer.parseInt(chars[i], 16));
        }

        return sb.toString();
    }

    public static String stringToAscii(String str){
        StringBuffer sb = new StringBuffer();
        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            // Each character code is written as unpadded lowercase hex with no separator, so "AB"
            // gives "4142" but a tab gives "9".
            sb.append(Integer.toHexString(chars[i]));
        }
        Log.d("stringToAscii", sb.toString());

        return sb.toString();
    }


    /**
     * Computes the standard reflected CRC-32 (polynomial 0x04C11DB7, initial value and final XOR
     * 0xFFFFFFFF) with a left-shifting loop, reflecting each byte on entry and the remainder on
     * exit. getValue leaves the remainder unchanged, so a message can be fed in pieces. There is
     * no reset, so each new message needs a new instance.
     */
    public static final class CRC32 {
        private static final int WIDTH = 32;  // bits
        private static final int POLYNOMIAL = 0x04C11DB7;
        private static final int INITIAL_REMAINDER = 0xFFFFFFFF;
        private static final int FINAL_XOR_VALUE = 0xFFFFFFFF;
        private static final int MSB_BIT = 0x80000000;

        private int mCrc32 = INITIAL_REMAINDER;

        public CRC32() { }

        public void update(byte[] message, int offset, int len) {
            for (int byteIndex = offset; byteIndex < offset + len; ++byteIndex) {
                // The reflected byte goes into the top 8 bits. Each of the 8 steps shifts left and
                // XORs in the polynomial when the bit shifted out was 1.
                mCrc32 ^= (reflectData(message[byteIndex]) << WIDTH-8);

                for (byte bit = 8; bit > 0; --bit) {
                    if ((mCrc32 & MSB_BIT) == 0) {
                        mCrc32 = (mCrc32 << 1);
                    } else {
                        mCrc32 = ((mCrc32 << 1) ^ POLYNOMIAL);
                    }
                }
            }
        }

        public int getValue() {
            return (reflectRemainder(mCrc32) ^ FINAL_XOR_VALUE);
        }

        private int reflectData(int data) {
            return reflect(data, 8);
        }

        private int reflectRemainder(int data) {
            return reflect(data, WIDTH);
        }

        // reverse bit endianess.
        private int reflect(int data, int width) {
            // Bit i moves to bit width-1-i, and only the low width bits are read, so a
            // sign-extended byte or an arithmetic shift does no harm. Example: reflect(0x03, 8) is
            // 0xC0.
            int reflection = 0;
            for (byte bitIndex = 0; bitIndex < width; ++bitIndex) {
                if ((data & 0x01) == 0x01) {
                    reflection |= (1 << ((width - 1) - bitIndex));
                }
                data = (data >> 1);
            }

            return reflection;
        }
    }
}
