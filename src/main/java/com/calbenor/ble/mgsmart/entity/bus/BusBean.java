package com.calbenor.ble.mgsmart.entity.bus;

/**
 * One event on the RxBus. busId names the event (an R.id value), obj carries its payload and what
 * an extra number. Setters return this so an event can be built in one chained expression.
 */
public class BusBean {
    public int busId;
    private int what;
    private Object obj;

    public BusBean(int busId) {
        this.busId = busId;
    }

    public int getWhat() {
        return what;
    }

    public BusBean setWhat(int what) {
        this.what = what;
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
