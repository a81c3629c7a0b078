package com.calbenor.ble.mgsmart.entity.app;

/**
 * One line of the mesh event log: the kind of event, its text and the time it was logged (epoch
 * milliseconds, taken when the entry is made).
 */
public class MeshLogBean {
    private final int type;
    private final String msg;
    private final long time;

    public MeshLogBean(int type, String msg) {
        this.type = type;
        this.msg = msg;
        this.time = System.currentTimeMillis();
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }
}
