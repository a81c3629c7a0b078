package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.NotNull;

//entity为实体类   indexes 单列多列索引  value为字段名 DESC 降序
@Entity(indexes = {@Index(value = "sBleMac DESC", unique = false)})
public class SceneBleBean {

    @Id(autoincrement = true)
    private Long id;

    //设备名称，备用字段
    private String bleName;
    //场景设备在设备表中的id
    @NotNull
    private String sBleId;
    //场景设备的mac地址
    @NotNull
    private String sBleMac;
    //是否表示灯是开还是关
    private boolean isOpen;
    //灯光APPID, 通过APPID判断显示色温界面还是RGB界面
    private int devAppId;
    //灯光设备的类型，不同类型灯光有不同的存储参数
    private int bleType;
    //表面灯在 联调设备的索引
    private int unitIndex;
    //当前灯光的亮度
    private int lightness;
    //当前灯光的色温
    private int temperature;
    //当前灯光的色彩
    private String color;
    //当前窗帘的开度
    private int openPercent;
    //当前温度，传感器大部分用于信息显示使用
    private double hot;
    //当前湿度，传感器大部分用于信息显示使用
    private double humidity;
    //区分设备场景，是否为联调生成，用于联调删除使用
    private int meshSceneId;
    //场景id，存储场景id
    @NotNull
    private Long sceneId;

    @Generated(hash = 654215654)
    public SceneBleBean(Long id, String bleName, @NotNull String sBleId,
            @NotNull String sBleMac, boolean isOpen, int devAppId, int bleType, int unitIndex, int lightness, int temperature, String color,
            int openPercent, double hot, double humidity, int meshSceneId, @NotNull Long sceneId) {
        this.id = id;
        this.bleName = bleName;
        this.sBleId = sBleId;
        this.sBleMac = sBleMac;
        this.isOpen = isOpen;
        this.devAppId = devAppId;
        this.bleType = bleType;
        this.unitIndex = unitIndex;
        this.lightness = lightness;
        this.temperature = temperature;
        this.color = color;
        this.openPercent = openPercent;
        this.hot = hot;
        this.humidity = humidity;
        this.meshSceneId = meshSceneId;
        this.sceneId = sceneId;
    }

    @Generated(hash = 672603611)
    public SceneBleBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSBleId() {
        return this.sBleId;
    }

    public void setSBleId(String sBleId) {
        this.sBleId = sBleId;
    }

    public String getSBleMac() {
        return this.sBleMac;
    }

    public void setSBleMac(String sBleMac) {
        this.sBleMac = sBleMac;
    }

    public boolean getIsOpen() {
        return this.isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public int getDevAppId() {
        return this.devAppId;
    }

    public void setDevAppId(int devAppId) {
        this.devAppId = devAppId;
    }

    public int getBleType() {
        return this.bleType;
    }

    public void setBleType(int bleType) {
        this.bleType = bleType;
    }

    public int getUnitIndex() {
        return this.unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    public int getLightness() {
        return this.lightness;
    }

    public void setLightness(int lightness) {
        this.lightness = lightness;
    }

    public int getTemperature() {
        return this.temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public String getColor() {
        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getOpenPercent() {
        return this.openPercent;
    }

    public void setOpenPercent(int openPercent) {
        this.openPercent = openPercent;
    }

    public double getHot() {
        return this.hot;
    }

    public void setHot(double hot) {
        this.hot = hot;
    }

    public double getHumidity() {
        return this.humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public int getMeshSceneId() {
        return this.meshSceneId;
    }

    public void setMeshSceneId(int meshSceneId) {
        this.meshSceneId = meshSceneId;
    }

    public Long getSceneId() {
        return this.sceneId;
    }

    public void setSceneId(Long sceneId) {
        this.sceneId = sceneId;
    }

    public String getBleName() {
        return this.bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }
}
