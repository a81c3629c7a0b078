// Stand-in for a LeManLi accordion curtain motor behind a TCP serial bridge: it takes the vendor's 7-byte frames
// 9A, id, two channel bytes, type, data, XOR of bytes 1–5, moves, and answers with its state in the same form.
package com.calbenor.ble.stubs.thirddevices;

import java.io.IOException;

/**
 * Frames for its id (or id 0, the query of all): type 0A with DD up (open, 0 %), EE down (closed, 100 %), CC stop;
 * type DD runs to the percent in the data byte; AA takes the frame's id as its own; CC only asks. It answers 9A, id,
 * 80 00, CC, its percent, XOR.
 */
public class LeManLiCurtain extends SerialDevice {
    private int id;
    private int percent = 50;
    private String motion = "stopped";

    public static LeManLiCurtain start(int id) throws IOException {
        return new LeManLiCurtain(id);
    }

    private LeManLiCurtain(int id) throws IOException {
        this.id = id;
    }

    public synchronized int percent() {
        return percent;
    }

    /** "up", "down" or "stopped": the last control command it took. */
    public synchronized String motion() {
        return motion;
    }

    @Override
    protected int frameLength(byte[] buf, int len) {
        if (u(buf[0]) != 0x9A) return -1;
        if (len < 7) return 0;
        byte x = 0;
        for (int i = 1; i < 6; i++) x ^= buf[i];
        return x == buf[6] ? 7 : -1;
    }

    @Override
    protected byte[] apply(byte[] f) {
        int to = u(f[1]), type = u(f[4]), data = u(f[5]);
        if (type == 0xAA) id = to;
        else if (to != id && !(to == 0 && type == 0xCC)) return null;
        if (type == 0x0A && data == 0xDD) {
            motion = "up";
            percent = 0;
        } else if (type == 0x0A && data == 0xEE) {
            motion = "down";
            percent = 100;
        } else if (type == 0x0A && data == 0xCC) {
            motion = "stopped";
        } else if (type == 0xDD && data <= 100) {
            percent = data;
        }
        byte[] a = {(byte) 0x9A, (byte) id, (byte) 0x80, 0x00, (byte) 0xCC, (byte) percent, 0};
        for (int i = 1; i < 6; i++) a[6] ^= a[i];
        return a;
    }
}
