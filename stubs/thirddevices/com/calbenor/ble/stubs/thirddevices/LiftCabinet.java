// Stand-in for a JieCang kitchen lift cabinet controller behind a TCP serial bridge: it takes the vendor's kitchen frames
// 55 AA, length, device type 88, function, data, sum, AA, moves, and answers with its height in the same form.
package com.calbenor.ble.stubs.thirddevices;

import java.io.IOException;

/**
 * Function 03 (control): 01 up and 02 down run to the end of travel, 03/04 jog {@link #STEP} mm up/down, 05 and 06 stop,
 * 07–0A run to memory 1–4; function 04 runs to the height in the two data bytes (high byte first); function 05 with
 * 03–06 saves the height as memory 1–4. The sum is the low byte of all bytes before it. It answers
 * 55 AA 04 88 0A h h sum AA.
 */
public class LiftCabinet extends Lifter {
    public static LiftCabinet start() throws IOException {
        return new LiftCabinet();
    }

    private LiftCabinet() throws IOException {
        super(MAX, 100, 200, 300, 400);
    }

    @Override
    protected int frameLength(byte[] buf, int len) {
        if (u(buf[0]) != 0x55) return -1;
        if (len < 3) return len < 2 || u(buf[1]) == 0xAA ? 0 : -1;
        if (u(buf[1]) != 0xAA || u(buf[2]) < 2 || u(buf[2]) > 8) return -1;
        int total = 5 + u(buf[2]);
        if (len < total) return 0;
        int sum = 0;
        for (int i = 0; i < total - 2; i++) sum += u(buf[i]);
        return (sum & 0xFF) == u(buf[total - 2]) && u(buf[total - 1]) == 0xAA && u(buf[3]) == 0x88 ? total : -1;
    }

    @Override
    protected byte[] apply(byte[] f) {
        int fn = u(f[4]), d = u(f[5]);
        if (fn == 0x03) {
            if (d == 0x01) height = MAX;
            else if (d == 0x02) height = 0;
            else if (d == 0x03) height = Math.min(MAX, height + STEP);
            else if (d == 0x04) height = Math.max(0, height - STEP);
            else if (d >= 0x07 && d <= 0x0A) {
                recall(d - 0x07);
            }
        } else if (fn == 0x04 && u(f[2]) == 4) {
            height = Math.min(MAX, d << 8 | u(f[6]));
        } else if (fn == 0x05 && d >= 0x03 && d <= 0x06) {
            memory[d - 0x03] = height;
        }
        byte[] a = {0x55, (byte) 0xAA, 0x04, (byte) 0x88, 0x0A, (byte) (height >> 8), (byte) height, 0, (byte) 0xAA};
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += u(a[i]);
        a[7] = (byte) sum;
        return a;
    }
}
