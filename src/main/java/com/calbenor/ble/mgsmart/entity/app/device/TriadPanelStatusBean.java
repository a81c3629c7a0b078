/*
 * A serializable snapshot of one three-mode panel's runtime settings and readings, tied to a
 * device by deviceId and deviceMac. It has no logic of its own: each field is a plain value behind
 * a getter, and all but id have setters. The edited flag and the raw recordParameter bytes travel
 * with the values, but neither appears in toString.
 */
package com.calbenor.ble.mgsmart.entity.app.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TriadPanelStatusBean implements Serializable {
    /**
     * A fixed version id for Java serialization. Changing it stops instances written under the old
     * value from being read back.
     */
    private static final long serialVersionUID = 1431358603969198751L;

    /**
     * Has a getter but no setter. Outside this class it is set only by deserialization.
     */
    private long id;
    private long deviceId;
    private String deviceMac;
    /**
     * Gson reads and writes this field under the JSON key "triadPanelMode", not "panelMode".
     */
    @SerializedName("triadPanelMode")
    private int panelMode;
    private boolean onOff;
    private int speed;
    private int speedMode;
    private int acMode;
    private int setTemp;
    private int envTemp;
    private int compTemp;
    private int envHumidity;
    private int valve;
    private int relayMode;
    private int lowTemp;
    private int bgDuration;
    private int bgLightness;
    private int keyLightness;
    /**
     * Defaults to false until setEdited is called. Nothing in this class sets it when the other
     * setters run.
     */
    private boolean edited;

    /**
     * The setter and getter pass the array reference through without copying it, so changes to the
     * array by any holder are seen by all.
     */
    private byte[] recordParameter;

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getPanelMode() {
        return panelMode;
    }

    public void setPanelMode(int panelMode) {
        this.panelMode = panelMode;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getAcMode() {
        return acMode;
    }

    public void setAcMode(int acMode) {
        this.acMode = acMode;
    }

    public int getSetTemp() {
        return setTemp;
    }

    public void setSetTemp(int setTemp) {
        this.setTemp = setTemp;
    }

    public int getEnvTemp() {
        return envTemp;
    }

    public void setEnvTemp(int envTemp) {
        this.envTemp = envTemp;
    }

    public int getCompTemp() {
        return compTemp;
    }

    public void setCompTemp(int compTemp) {
        this.compTemp = compTemp;
    }

    public int getEnvHumidity() {
        return envHumidity;
    }

    public void setEnvHumidity(int envHumidity) {
        this.envHumidity = envHumidity;
    }

    public int getValve() {
        return valve;
    }

    public void setValve(int valve) {
        this.valve = valve;
    }

    public int getRelayMode() {
        return relayMode;
    }

    public void setRelayMode(int relayMode) {
        this.relayMode = relayMode;
    }

    public int getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(int lowTemp) {
        this.lowTemp = lowTemp;
    }

    public int getBgDuration() {
        return bgDuration;
    }

    public void setBgDuration(int bgDuration) {
        this.bgDuration = bgDuration;
    }

    public int getBgLightness() {
        return bgLightness;
    }

    public void setBgLightness(int bgLightness) {
        this.bgLightness = bgLightness;
    }

    public void setSpeedMode(int speedMode) {
        this.speedMode = speedMode;
    }

    public int getSpeedMode() {
        return speedMode;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean isEdited() {
        return edited;
    }

    public long getId() {
        return id;
    }

    public int getKeyLightness() {
        return keyLightness;
    }

    public void setKeyLightness(int keyLightness) {
        this.keyLightness = keyLightness;
    }

    @Override
    public String toString() {
        // Prints keyLightness under the label "bgKeyLightness", so logs show that name.
        // recordParameter is left out.
        return "TriadPanelStatusBean{" +
                "id=" + id +
                ", deviceId=" + deviceId +
                ", deviceMac='" + deviceMac + '\'' +
                ", panelMode=" + panelMode +
                ", onOff=" + onOff +
                ", speed=" + speed +
                ", speedMode=" + speedMode +
                ", acMode=" + acMode +
                ", setTemp=" + setTemp +
                ", envTemp=" + envTemp +
                ", compTemp=" + compTemp +
                ", envHumidity=" + envHumidity +
                ", valve=" + valve +
                ", relayMode=" + relayMode +
                ", lowTemp=" + lowTemp +
                ", bgDuration=" + bgDuration +
                ", bgLightness=" + bgLightness +
                ", bgKeyLightness=" + keyLightness +
                ", edited=" + edited +
                '}';
    }

    public void setRecordParameter(byte[] recordParameter) {
        this.recordParameter = recordParameter;
    }

    public byte[] getRecordParameter() {
        return recordParameter;
    }
}
