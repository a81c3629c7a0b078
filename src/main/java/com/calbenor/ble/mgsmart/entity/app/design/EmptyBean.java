package com.calbenor.ble.mgsmart.entity.app.design;

/**
 * One time slot of a design timeline: the time it stands for and its row position.
 */
public class EmptyBean {
    private int time;
    private int position;

    public EmptyBean(int time, int position) {
        this.time = time;
        this.position = position;
    }

    public int getTime() {
        return time;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
