/*
 * Stand-in for the iFlytek AIUI speech SDK (com.iflytek.aiui), a vendor SDK with no Maven
 * coordinate: one event from the speech service. Written for this project from the app's calls.
 */
package com.iflytek.aiui;

import android.os.Bundle;

public class AIUIEvent {
    /** 1 result, 2 error, 3 state, 4 wake-up, 5 sleep, 6 voice endpoint, 8 command return,
     *  11 recording started, 12 recording stopped, 13 connected to server, 14 server disconnected,
     *  15 speech synthesis (arg1: 1 started, 5 finished). */
    public int eventType;
    public int arg1;
    public int arg2;
    /** JSON describing the event (a result's descriptor, an error's text). */
    public String info;
    /** The event's payload, e.g. a result's bytes under its cnt_id. */
    public Bundle data;

    public AIUIEvent(int eventType, int arg1, int arg2, String info, Bundle data) {
        this.eventType = eventType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.info = info;
        this.data = data == null ? new Bundle() : data;
    }
}
