// Stand-in for an OuPaiKe bus door controller (up to four door motors) behind a TCP serial bridge: it takes the vendor's
// 12-byte frames 5A A5, id, command, 00, data length, four data bytes, 16-bit sum (low byte first), moves its doors and
// answers with their states.
package com.calbenor.ble.stubs.thirddevices;

import java.io.IOException;

/**
 * Command 04 (control doors) for its id: each data byte is one door, 01 open, 02 close, 03 stop, 00 leave it. Command
 * 01 with length 3 to id 0 takes data byte 1 as its id. It answers 5A A5, id, 03, 00, 04, the four door states
 * ({@link #OPEN}, {@link #CLOSED}, {@link #STOPPED}), sum.
 */
public class BusDoor extends SerialDevice {
    public static final int OPEN = 1, CLOSED = 2, STOPPED = 3;

    private int id;
    private final int[] doors = {CLOSED, CLOSED, CLOSED, CLOSED};

    public static BusDoor start(int id) throws IOException {
        return new BusDoor(id);
    }

    private BusDoor(int id) throws IOException {
        this.id = id;
    }

    /** The state of door 1–4. */
    public synchronized int door(int n) {
        return doors[n - 1];
    }

    @Override
    protected int frameLength(byte[] buf, int len) {
        if (u(buf[0]) != 0x5A) return -1;
        if (len < 2) return 0;
        if (u(buf[1]) != 0xA5) return -1;
        if (len < 12) return 0;
        int sum = 0;
        for (int i = 0; i < 10; i++) sum += u(buf[i]);
        return u(buf[10]) == (sum & 0xFF) && u(buf[11]) == (sum >> 8 & 0xFF) ? 12 : -1;
    }

    @Override
    protected byte[] apply(byte[] f) {
        int to = u(f[2]), cmd = u(f[3]);
        if (cmd == 0x01 && to == 0 && u(f[5]) == 3) id = u(f[6]);
        else if (to != id) return null;
        else if (cmd == 0x04) {
            for (int k = 0; k < 4; k++) {
                int d = u(f[6 + k]);
                if (d == 0x01) doors[k] = OPEN;
                else if (d == 0x02) doors[k] = CLOSED;
                else if (d == 0x03) doors[k] = STOPPED;
            }
        }
        byte[] a = {0x5A, (byte) 0xA5, (byte) id, 0x03, 0x00, 0x04, (byte) doors[0], (byte) doors[1], (byte) doors[2], (byte) doors[3], 0, 0};
        int sum = 0;
        for (int i = 0; i < 10; i++) sum += u(a[i]);
        a[10] = (byte) sum;
        a[11] = (byte) (sum >> 8);
        return a;
    }
}
