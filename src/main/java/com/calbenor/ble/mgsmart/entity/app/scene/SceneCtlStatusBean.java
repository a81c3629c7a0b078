/*
 * Records how one scene target is controlled: its kind as a string, delay and transition times,
 * and a MAC, group id or unit index. getKey turns these into a single identity string whose form
 * depends on the kind.
 */
package com.calbenor.ble.mgsmart.entity.app.scene;

import java.io.Serializable;

public class SceneCtlStatusBean implements Serializable {
    private static final long serialVersionUID = -8196253222977631215L;
    /**
     * Defaults to "device", which makes getKey return the bare MAC.
     */
    private String ctlType = "device";
    private int delayTime = 0;
    private int transientTime;
    private String mac;
    private long groupId;

    private int unitIndex;


    public String getCtlType() {
        return ctlType;
    }

    public void setCtlType(String ctlType) {
        this.ctlType = ctlType;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getTransientTime() {
        return transientTime;
    }

    public void setTransientTime(int transientTime) {
        this.transientTime = transientTime;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    /**
     * With "group" the key is "group_" plus the group id, so 7 gives "group_7". With "loop" the
     * key is the MAC, an underscore and the unit index, so "AA" with index 2 gives "AA_2". Any
     * other kind returns the MAC alone. ctlType must be non-null here.
     */
    public String getKey() {
        if (ctlType.equals("group")) {
            return String.format("group_%s", getGroupId());
        } else if (ctlType.equals("loop")) {
            return String.format("%s_%s", getMac(), unitIndex);
        } else {
            return getMac();
        }
    }

}
