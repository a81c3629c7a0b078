/*
 * Holds a panel sensor's settings as four plain ints with no range checks, so the 0-100 limits
 * noted on the two percentages are kept only by callers; every field is 0 until set.
 */
package com.calbenor.ble.mghome.entity;

/**
 * 面板传感器数据模型
 */
public class PanelDataBean {
    private int normalPercent;// 0-100 暗处的采集精度
    private int motionPercent;// 0-100  亮处的采集精度
    private int keyLevel;//门槛值 //达到该值认为亮  未达到认为暗处
    private int motionDuration;//延时时间

    public int getNormalPercent() {
        return normalPercent;
    }

    public void setNormalPercent(int normalPercent) {
        this.normalPercent = normalPercent;
    }

    public int getMotionPercent() {
        return motionPercent;
    }

    public void setMotionPercent(int motionPercent) {
        this.motionPercent = motionPercent;
    }

    public int getKeyLevel() {
        return keyLevel;
    }

    public void setKeyLevel(int keyLevel) {
        this.keyLevel = keyLevel;
    }

    public int getMotionDuration() {
        return motionDuration;
    }

    public void setMotionDuration(int motionDuration) {
        this.motionDuration = motionDuration;
    }
}
