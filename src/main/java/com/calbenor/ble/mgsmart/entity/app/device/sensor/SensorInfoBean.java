/*
 * Holds a motion sensor's settings as plain fields that Gson maps to JSON keys, with setters for
 * the ones that can be edited. As a Serializable object it can be passed whole, and its
 * targetConfig is serialized with it, so that type must be Serializable too.
 */
package com.calbenor.ble.mgsmart.entity.app.device.sensor;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The settings of a motion sensor: whether it is on, which modes it uses (active, follow, sleep),
 * its sensitivity, the daily time window it works in and what it controls (controlType 2: scene
 * steps, else one control target in targetConfig). The JSON keys are those the app saves them
 * under.
 */
public class SensorInfoBean implements Serializable {
    /**
     * Fixed so a serialized copy still reads back after compatible field changes.
     */
    private static final long serialVersionUID = -2781459406271160534L;

    private long id;
    private boolean enable;
    /**
     * Gson writes this under "active" and reads either "active" or "activeEnable", so both key
     * styles load.
     */
    @SerializedName(value = "active", alternate = "activeEnable")
    private boolean activeEnable;
    @SerializedName(value = "fallow", alternate = "fallowEnable")
    private boolean fallowEnable;
    @SerializedName(value = "sleep", alternate = "sleepEnable")
    private boolean sleepEnable;
    /**
     * Written as "sensitivity"; input keyed "sensitive" is read into the same field.
     */
    @SerializedName(value = "sensitivity", alternate = "sensitive")
    private int sensitive;
    /**
     * The window is stored as four plain numbers; nothing here checks ranges or order, so a window
     * such as 22:00 to 06:00 is kept as given.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private long sensorsObjectId;
    /**
     * The value 2 means scene steps; with any other value targetConfig names the one control
     * target.
     */
    private int controlType;
    private SensorTargetSetBean targetConfig;

    public long getId() {
        return id;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isActiveEnable() {
        return activeEnable;
    }

    public boolean isFallowEnable() {
        return fallowEnable;
    }

    public boolean isSleepEnable() {
        return sleepEnable;
    }

    public void setSleepEnable(boolean sleepEnable) {
        this.sleepEnable = sleepEnable;
    }

    public int getSensitive() {
        return sensitive;
    }

    public void setSensitive(int sensitive) {
        this.sensitive = sensitive;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public long getSensorsObjectId() {
        return sensorsObjectId;
    }

    public int getControlType() {
        return controlType;
    }

    public void setControlType(int controlType) {
        this.controlType = controlType;
    }

    public SensorTargetSetBean getTargetConfig() {
        return targetConfig;
    }

    public void setTargetConfig(SensorTargetSetBean targetConfig) {
        this.targetConfig = targetConfig;
    }
}
