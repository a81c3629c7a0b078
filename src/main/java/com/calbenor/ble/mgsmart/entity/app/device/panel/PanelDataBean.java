/*
 * Gson reads a panel's backlight levels, wake-up timer and button configs into this class. Both
 * percent getters convert the stored level with Util.plLevel2Percent. getPanelConfigList never
 * returns null.
 */
package com.calbenor.ble.mgsmart.entity.app.device.panel;

import com.google.gson.annotations.SerializedName;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PanelDataBean implements Serializable {

    private long id;
    /**
     * The JSON keys differ from the field names: dormancyLevel, awakenLevel and awakenTime.
     */
    @SerializedName("dormancyLevel")
    private int sleepLevel;
    @SerializedName("awakenLevel")
    private int wakeUpLevel;
    @SerializedName("awakenTime")
    private int wakeUpTimer;
    private int keyLevel;
    private List<PanelSwitchConfigBean> panelConfigList;

    public List<PanelSwitchConfigBean> getPanelConfigList() {
        // When the list is absent, a new empty list is returned on each call, so anything added to
        // it is not kept in this bean.
        return panelConfigList == null ? new ArrayList<>() : panelConfigList;
    }

    public long getId() {
        return id;
    }

    public int getSleepLevel() {
        return sleepLevel;
    }

    public int getSleepPercent() {
        return Util.plLevel2Percent(sleepLevel);
    }

    public void setSleepLevel(int sleepLevel) {
        this.sleepLevel = sleepLevel;
    }

    public int getWakeUpLevel() {
        return wakeUpLevel;
    }

    public int getWakeUpPercent() {
        return Util.plLevel2Percent(wakeUpLevel);
    }

    public void setWakeUpLevel(int wakeUpLevel) {
        this.wakeUpLevel = wakeUpLevel;
    }

    public int getWakeUpTimer() {
        return wakeUpTimer;
    }

    public void setWakeUpTimer(int wakeUpTimer) {
        this.wakeUpTimer = wakeUpTimer;
    }

    public int getKeyLevel() {
        return keyLevel;
    }

    public void setKeyLevel(int keyLevel) {
        this.keyLevel = keyLevel;
    }
}
