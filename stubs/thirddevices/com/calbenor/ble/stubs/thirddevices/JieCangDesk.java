// Stand-in for a JieCang lifting desk controller (lifting desk, tatami lifter) behind a TCP serial bridge: it takes the
// vendor's frames F1 F1, command, data length, data, sum, 7E, moves, and reports its height as F2 F2 01 03 h h 0F sum 7E.
package com.calbenor.ble.stubs.thirddevices;

import java.io.IOException;

/**
 * Commands: 01 up and 02 down (one step of {@link #STEP} mm each, as the app repeats them while the plank is held),
 * 2B stop, 03/04/25/26 save the height as memory 1–4, 05/06/27/28 run to memory 1–4, 1B run to the height in the two
 * data bytes (high byte first). The sum is the low byte of command, length and data.
 */
public class JieCangDesk extends Lifter {
    private static final int[] SAVE = {0x03, 0x04, 0x25, 0x26}, RUN = {0x05, 0x06, 0x27, 0x28};

    public static JieCangDesk start() throws IOException {
        return new JieCangDesk();
    }

    private JieCangDesk() throws IOException {
        super(300, 100, 200, 400, 500);
    }

    @Override
    protected int frameLength(byte[] buf, int len) {
        if (len < 2) return u(buf[0]) == 0xF1 ? 0 : -1;
        if (u(buf[0]) != 0xF1 || u(buf[1]) != 0xF1) return -1;
        if (len < 4) return 0;
        if (u(buf[3]) > 8) return -1;
        int total = 6 + u(buf[3]);
        if (len < total) return 0;
        int sum = 0;
        for (int i = 2; i < total - 2; i++) sum += u(buf[i]);
        return (sum & 0xFF) == u(buf[total - 2]) && u(buf[total - 1]) == 0x7E ? total : -1;
    }

    @Override
    protected byte[] apply(byte[] f) {
        int cmd = u(f[2]);
        if (cmd == 0x01) height = Math.min(MAX, height + STEP);
        else if (cmd == 0x02) height = Math.max(0, height - STEP);
        else if (cmd == 0x1B && u(f[3]) == 2) height = Math.min(MAX, u(f[4]) << 8 | u(f[5]));
        for (int k = 0; k < 4; k++) {
            if (cmd == SAVE[k]) memory[k] = height;
            if (cmd == RUN[k]) recall(k);
        }
        byte[] a = {(byte) 0xF2, (byte) 0xF2, 0x01, 0x03, (byte) (height >> 8), (byte) height, 0x0F, 0, 0x7E};
        int sum = 0;
        for (int i = 2; i < 7; i++) sum += u(a[i]);
        a[7] = (byte) sum;
        return a;
    }
}
