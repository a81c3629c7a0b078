/*
 * Message object with a numeric id plus an optional what code, text and payload; each setter
 * returns this, so a message can be built in one chained expression.
 */
package com.calbenor.ble.mghome.entity.bus;

public class BusBean {
    /**
     * Public and without a getter, so readers access the field directly.
     */
    public int busId;
    private int what;
    private String msg;
    private Object obj;

    public BusBean(int busId) {
        this.busId = busId;
    }

    public BusBean setBusId(int busId) {
        this.busId = busId;
        return this;
    }

    public int getWhat() {
        return what;
    }

    public BusBean setWhat(int what) {
        this.what = what;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public BusBean setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public Object getObj() {
        return obj;
    }

    public BusBean setObj(Object obj) {
        this.obj = obj;
        return this;
    }
}
