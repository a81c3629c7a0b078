/*
 * Deprecated holder for one timed control in a scene: a target id and kind, a level, a transition
 * time and a delay. The class has only plain accessors plus a static accessor for its
 * serialVersionUID.
 */
package com.calbenor.ble.mgsmart.entity.app.scene;

import java.io.Serializable;

@Deprecated
public class SceneTimeCtlBean implements Serializable {
    private static final long serialVersionUID = 8508079858878301018L;
    private long ctlId;
    /**
     * The level starts at 0 until it is set.
     */
    private int level = 0;
    private String ctlType;
    private int transitionTime;
    private int delayTime;

    public SceneTimeCtlBean() {
    }

    public long getCtlId() {
        return ctlId;
    }

    public void setCtlId(long ctlId) {
        this.ctlId = ctlId;
    }

    public String getCtlType() {
        return ctlType;
    }

    public void setCtlType(String ctlType) {
        this.ctlType = ctlType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getTransitionTime() {
        return transitionTime;
    }

    public void setTransitionTime(int transitionTime) {
        this.transitionTime = transitionTime;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    /**
     * Exposes the private serialVersionUID constant through a static accessor.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
