/*
 * Represents one device or loop entry inside a scene. It stores mesh and server scene ids, on/off
 * state, brightness, colour temperature, hue and saturation, sensor readings, and delay and
 * transition times. It extends LoopBean so that it can be keyed like a loop. It is created either
 * from explicit values or by snapshotting an MGDeviceBean's identity and current level and colour
 * temperature. A unitIndex of -1 marks an entry for the whole device, and getKey and
 * getLoopIndex2Service both depend on it.
 */
package com.calbenor.ble.mgsmart.entity.app.scene;

import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean;
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil;
import com.ralrirex.connectedmesh.lib.util.Util;

public class SceneDevBean extends LoopBean {
    private static final long serialVersionUID = -9043718324359787051L;

    private int sceneIdInMesh;
    private int meshId;
    private int sceneIdInServer;

    private long deviceId;

    /**
     * The JSON key is "switchType". The default is true, so a mapped entry that lacks the key
     * counts as on.
     */
    @SerializedName("switchType")
    private boolean isOpen = true;


    /**
     * Brightness maps to the key "deviceBrightness", and ctl maps to "deviceTemperature".
     */
    @SerializedName("deviceBrightness")
    private int lightness;
    @SerializedName("deviceTemperature")
    private int ctl;
    private double temp;
    private double humidity;
    private int hue;
    private int saturation;

    private int functionId;

    private int delayTime = 0;
    private int transientTime = 0;
    private String parameter;

    public SceneDevBean() {
    }

    /**
     * deviceTemperature becomes ctl. deviceTemp and deviceHumidity are separate readings stored in
     * temp and humidity.
     */
    public SceneDevBean(int sceneIdInMesh, int meshId, int sceneIdInServer, long deviceId,
                        boolean isOpen, int lightness, int deviceTemperature,double deviceTemp,double deviceHumidity, int hue, int saturation,int functionId,int delayTime,int transientTime) {
        this.sceneIdInMesh = sceneIdInMesh;
        this.meshId = meshId;
        this.sceneIdInServer = sceneIdInServer;
        this.deviceId = deviceId;
        this.isOpen = isOpen;
        this.lightness = lightness ;
        this.ctl = deviceTemperature;
        this.temp = deviceTemp;
        this.humidity = deviceHumidity;
        this.hue = hue;
        this.saturation = saturation;
        this.functionId = functionId;
        this.delayTime = delayTime;
        this.transientTime = transientTime;
    }

    /**
     * Copies identity and current state from a live device. unitIndex is assigned before the
     * DeviceUtil calls because both calls take it as the loop to read.
     */
    public SceneDevBean(MGDeviceBean bean) {
        this.deviceId = bean.getId();
        // address, deviceName, unitIndex, appId, productId and companyId are inherited fields.
        this.address = bean.getAddress();
        this.deviceName = bean.getDeviceName();
        // A LoopBean source carries its unit name and service loop index. Any other device gets
        // -1, meaning the whole device.
        if (bean instanceof LoopBean) {
            this.setUnitName(((LoopBean) bean).getUnitName());
            this.unitIndex = bean.getLoopIndex2Service();
        } else {
            this.unitIndex = -1;
        }
        this.appId = bean.getAppId();
        this.productId = bean.getProductId();
        this.companyId = bean.getCompanyId();

        this.lightness = DeviceUtil.INSTANCE.getDevLevel(bean,this.unitIndex);
        this.ctl = DeviceUtil.INSTANCE.getDevCtlK(bean,this.unitIndex);
    }


    public void setHue(int hue) {
        this.hue = hue;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }

    public int getSceneIdInMesh() {
        return sceneIdInMesh;
    }

    public void setSceneIdInMesh(int sceneIdInMesh) {
        this.sceneIdInMesh = sceneIdInMesh;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getDelayTime() {
        return delayTime;
    }

    public void setTransientTime(int transientTime) {
        this.transientTime = transientTime;
    }

    public int getTransientTime() {
        return transientTime;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void setLightness(int lightness) {
        this.lightness = lightness;
    }

    public int getLightness() {
        return lightness;
    }
    /**
     * Converts the raw level to a percentage with the mesh library helper. The stored lightness is
     * left unchanged.
     */
    public int getLightnessPercent() {
        return Util.plLevel2Percent(lightness);
    }

    /**
     * Returns the same ctl value as getCtl.
     */
    public int getColorTemperatureLevel() {
        return ctl;
    }

    public void setCtl(int ctl) {
        this.ctl = ctl;
    }

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    /**
     * A whole-device entry with -1 is keyed by its address alone. A loop entry is keyed as
     * address, underscore, index, so address "X" with unit 1 gives "X_1".
     */
    @Override
    public String getKey() {
        if (unitIndex == -1) {
            return getAddress();
        }
        return String.format("%s_%s", address, unitIndex);
    }

    /**
     * Returns the stored unitIndex as is, including -1 for a whole-device entry.
     */
    @Override
    public int getLoopIndex2Service() {
        return unitIndex;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public int getSceneIdInServer() {
        return sceneIdInServer;
    }

    public void setSceneIdInServer(int sceneIdInServer) {
        this.sceneIdInServer = sceneIdInServer;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * This is a second accessor pair over the same isOpen field as isOpen and setOpen.
     */
    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean open) {
        isOpen = open;
    }

    public int getCtl() {
        return ctl;
    }


    public int getHue() {
        return hue;
    }

    public int getSaturation() {
        return saturation;
    }

    @Override
    public int getFunctionId() {
        return functionId;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    /**
     * parameter has no setter, so it only comes from deserialization.
     */
    public String getParameter() {
        return parameter;
    }

}
