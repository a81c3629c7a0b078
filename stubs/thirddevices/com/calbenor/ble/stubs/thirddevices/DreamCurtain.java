// Stand-in for an Autorails dream curtain motor (a sliding curtain with turning slats) on an RS-485 bus behind a TCP
// serial bridge: it takes the vendor's frames 55, id (2 bytes), mode, register, data, CRC-16 (Modbus, low byte first),
// moves, and answers with its position as a read of the position register.
package com.calbenor.ble.stubs.thirddevices;

import java.io.IOException;

/**
 * Mode 03 (control) for its id: register 01 open (100 %), 02 close (0 %), 03 stop, 04 run to the percent in the first
 * data byte (FF: keep it) and turn the slats to the angle in the second, if any. Mode 02 (write) register 00 with
 * length 02 to id 00 00 takes the two data bytes as its id. It answers 55, id, 01, 02, 01, percent, CRC.
 */
public class DreamCurtain extends SerialDevice {
    private int id;
    private int percent = 50, angle = 0;

    public static DreamCurtain start(int id) throws IOException {
        return new DreamCurtain(id);
    }

    private DreamCurtain(int id) throws IOException {
        this.id = id;
    }

    /** How far open, 0–100. */
    public synchronized int percent() {
        return percent;
    }

    public synchronized int angle() {
        return angle;
    }

    @Override
    protected int frameLength(byte[] buf, int len) {
        if (u(buf[0]) != 0x55) return -1;
        // no length byte: the shortest run of bytes whose last two are the CRC of the rest
        for (int n = 7; n <= Math.min(len, 10); n++) {
            int crc = crc(buf, n - 2);
            if (u(buf[n - 2]) == (crc & 0xFF) && u(buf[n - 1]) == crc >> 8) return n;
        }
        return len < 10 ? 0 : -1;
    }

    @Override
    protected byte[] apply(byte[] f) {
        int to = u(f[1]) << 8 | u(f[2]), mode = u(f[3]), reg = u(f[4]), data = f.length - 7;
        if (mode == 0x02 && reg == 0x00 && to == 0 && data == 3) {
            id = u(f[6]) << 8 | u(f[7]);
        } else if (to != id) {
            return null;
        } else if (mode == 0x03 && reg == 0x01) {
            percent = 100;
        } else if (mode == 0x03 && reg == 0x02) {
            percent = 0;
        } else if (mode == 0x03 && reg == 0x04 && data >= 1) {
            if (u(f[5]) <= 100) percent = u(f[5]);
            if (data == 2) angle = u(f[6]);
        }
        byte[] a = {0x55, (byte) (id >> 8), (byte) id, 0x01, 0x02, 0x01, (byte) percent, 0, 0};
        int crc = crc(a, 7);
        a[7] = (byte) crc;
        a[8] = (byte) (crc >> 8);
        return a;
    }

    private static int crc(byte[] b, int n) {
        int c = 0xFFFF;
        for (int i = 0; i < n; i++) {
            c ^= u(b[i]);
            for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >> 1) ^ 0xA001 : c >> 1;
        }
        return c;
    }
}
