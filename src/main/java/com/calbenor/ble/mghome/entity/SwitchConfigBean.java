/*
 * Holds one switch configuration entry as plain mutable fields; only the target comes from the
 * constructor, and every other field is filled in afterwards through setters.
 */
package com.calbenor.ble.mghome.entity;

public class SwitchConfigBean {
    private int swTarget;
    private int swIndex;
    private int swType;
    private int swSceneId;
    private int roomId;
    private String devMac;
    private int unitIndex;
    private int swFun;
    private boolean isAck;

    /**
     * Every field except swTarget starts at the Java default until a setter is called: 0 for the
     * ints, null for devMac and false for isAck, so reading a field that was never set returns
     * those values.
     */
    public SwitchConfigBean(int swTarget) {
        this.swTarget = swTarget;
    }

    public int getSwTarget() {
        return swTarget;
    }

    public void setSwTarget(int swTarget) {
        this.swTarget = swTarget;
    }

    public int getSwIndex() {
        return swIndex;
    }

    public void setSwIndex(int swIndex) {
        this.swIndex = swIndex;
    }

    public int getSwType() {
        return swType;
    }

    public void setSwType(int swType) {
        this.swType = swType;
    }

    public int getSwSceneId() {
        return swSceneId;
    }

    public void setSwSceneId(int swSceneId) {
        this.swSceneId = swSceneId;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public int getSwFun() {
        return swFun;
    }

    public void setSwFun(int swFun) {
        this.swFun = swFun;
    }

    public boolean isAck() {
        return isAck;
    }

    /**
     * The parameter is named ack and the field isAck, so the assignment needs no this qualifier;
     * isAck() and setAck form the boolean property pair.
     */
    public void setAck(boolean ack) {
        isAck = ack;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }
}
