/*
 * Holds a named, identified design entry with a delay, a repeat count and flags, and can hold
 * child designs when it stands for a merged design. Delays are kept at 200 or more. The child list
 * is created on first read, so callers can add to it directly.
 */
package com.calbenor.ble.mgsmart.entity.app.design;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DesignBean implements Serializable {

    private String name;
    private String id;
    private int delayTime;
    private int repeatNum;
    private boolean isMerge;
    private List<DesignBean> mergeChildDesign;
    private boolean isRepeat;

    public DesignBean(String name,String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getMerge() {
        return isMerge;
    }

    public void setMerge(boolean merge) {
        isMerge = merge;
    }

    public boolean isMerge() {
        return isMerge;
    }

    public int getDelayTime() {
        // Clamps on read as well as on write, so a delay that was never set (field default 0)
        // reads back as 200 and is stored as 200.
        delayTime = delayTime < 200 ? 200 : delayTime;
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime < 200 ? 200 : delayTime;
    }

    public int getRepeatNum() {
        return repeatNum;
    }

    public void setRepeatNum(int repeatNum) {
        this.repeatNum = repeatNum;
    }

    /**
     * Returns the live field list, so additions made by the caller change this bean.
     */
    public List<DesignBean> getMergeChildDesign() {
        if (mergeChildDesign == null)
            mergeChildDesign = new ArrayList<>();
        return mergeChildDesign;
    }

    public void setMergeChildDesign(List<DesignBean> mergeChildDesign) {
        this.mergeChildDesign = mergeChildDesign;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }
}
