/*
 * Stand-in for the iFlytek AIUI speech SDK (com.iflytek.aiui), a vendor SDK with no Maven
 * coordinate: one command to the speech service. Written for this project from the app's calls.
 */
package com.iflytek.aiui;

public class AIUIMessage {
    /** 5 start, 6 stop, 7 wake up, 8 reset, 10 set parameters, 13 sync data, 22 start recording,
     *  23 stop recording, 24 query sync status, 27 speech synthesis (arg1: 1 start, 4 cancel). */
    public int msgType;
    public int arg1;
    public int arg2;
    public String params;
    public byte[] data;

    public AIUIMessage(int msgType, int arg1, int arg2, String params, byte[] data) {
        this.msgType = msgType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.params = params;
        this.data = data;
    }
}
