/*
 * Binds one panel button, identified by btnIndex, to what it controls: a room, device, group or
 * scene, plus function type, parameters and delay. The constructor is the only one shown and needs
 * the button index, from which it derives the display name. Gson maps the panel MAC and the target
 * name from the JSON keys "mac" and "allName".
 */
package com.calbenor.ble.mgsmart.entity.app.device.panel;

import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.entity.app.RoomBean;
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean;
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean;

import java.io.Serializable;

public class PanelSwitchConfigBean implements Serializable {
    private static final long serialVersionUID = -3885001243473663386L;

    @SerializedName("mac")
    private String panelMac;
    /**
     * Starts at -1 and has no setter, so another value can come only from deserialization.
     */
    private long id = -1;
    private long allId;
    private int btnType;
    private int funType;
    private String deviceType;
    private int unitIndex;
    private int btnIndex;
    /**
     * Defaults to 6 unless setPara or deserialized data replaces it.
     */
    private int para = 6;
    @SerializedName("allName")
    private String targetName;  //面板设备控制的 名字对象名字
    /**
     * A public field, defaulting to 3000, read and written directly because it has no accessors.
     */
    public int  delayTime = 3000;
    private RoomBean room;  //绑定的房间
    private MGDeviceBean device;  //绑定的设备
    private GroupBean group;  //绑定的分组
    private SceneBean scene;  //绑定的场景
    private String parameters;
    private String btnName;
    private String controlDevMac;

    /**
     * The name is the one-based index: btnIndex 0 gives "1", btnIndex 2 gives "3".
     */
    public PanelSwitchConfigBean(int btnIndex) {
        this.btnIndex = btnIndex;
        this.btnName = String.valueOf(btnIndex + 1);
    }

    public GroupBean getGroup() {
        return group;
    }

    public MGDeviceBean getDevice() {
        return device;
    }

    public SceneBean getScene() {
        return scene;
    }

    public RoomBean getRoom() {
        return room;
    }

    public int getBtnIndex() {
        return btnIndex;
    }

    /**
     * Changes only the index. btnName keeps whatever the constructor or setBtnName last gave it.
     */
    public void setBtnIndex(int btnIndex) {
        this.btnIndex = btnIndex;
    }

    public String getBtnName() {
        return btnName;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public long getAllId() {
        return allId;
    }

    public void setAllId(long allId) {
        this.allId = allId;
    }

    public int getBtnType() {
        return btnType;
    }

    public void setBtnType(int btnType) {
        this.btnType = btnType;
    }

    public int getFunType() {
        return funType;
    }

    public void setFunType(int funType) {
        this.funType = funType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    public long getId() {
        return id;
    }

    public int getPara() {
        return para;
    }

    public void setPara(int para) {
        this.para = para;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getControlDevMac() {
        return controlDevMac;
    }

    public String getPanelMac() {
        return panelMac;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setGroup(GroupBean group) {
        this.group = group;
    }

    public void setScene(SceneBean scene) {
        this.scene = scene;
    }

    public void setDevice(MGDeviceBean device) {
        this.device = device;
    }

    public void setRoom(RoomBean room) {
        this.room = room;
    }

}
