// Stand-in part shared by the lifting devices (JieCang desk and tatami lifter, lift cabinet): the height they stand at,
// their four memory positions and the one last run to.
package com.calbenor.ble.stubs.thirddevices;

import java.io.IOException;

public abstract class Lifter extends SerialDevice {
    public static final int STEP = 10, MAX = 600;

    protected int height;
    protected final int[] memory;
    protected int recalled;

    protected Lifter(int height, int... memory) throws IOException {
        this.height = height;
        this.memory = memory;
    }

    /** How far the device is up, in mm. */
    public synchronized int height() {
        return height;
    }

    /** The memory position (1–4) last run to, 0 = none. */
    public synchronized int recalled() {
        return recalled;
    }

    public synchronized int memory(int position) {
        return memory[position - 1];
    }

    /** Runs to memory position index + 1. */
    protected void recall(int index) {
        height = memory[index];
        recalled = index + 1;
    }
}
