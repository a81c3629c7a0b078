package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * 低功耗蓝牙设备（不常驻mesh，按mac记录）
 */
@Entity(indexes = {@Index(value = "mac DESC", unique = false)})
public class LowPowerBleBean {
    //主键
    @Id(autoincrement = true)
    private Long id;
    //用户id
    @NotNull
    private String userId;
    //MESH网络Id
    @NotNull
    private String meshId;
    //设备mac
    @NotNull
    private String mac;
    //设备名称
    private String name;
    //所在房间id，-1 表示未分配房间
    private int roomId;
    //设备类型
    private int devType;
    //产品id
    private int productId;
    //产品的设备类型
    private int deviceType;
    //是否低功耗
    private boolean lowPower;
    //按键个数
    private int switches;
    //是否支持定时
    private boolean timeSet;
    //是否支持背光亮度
    private boolean backgroundBrightness;
    //网关类型
    private int gatewayType;

    @Generated
    public LowPowerBleBean(Long id, @NotNull String userId, @NotNull String meshId, @NotNull String mac,
                           String name, int roomId, int devType, int productId, int deviceType, boolean lowPower,
                           int switches, boolean timeSet, boolean backgroundBrightness, int gatewayType) {
        this.id = id;
        this.userId = userId;
        this.meshId = meshId;
        this.mac = mac;
        this.name = name;
        this.roomId = roomId;
        this.devType = devType;
        this.productId = productId;
        this.deviceType = deviceType;
        this.lowPower = lowPower;
        this.switches = switches;
        this.timeSet = timeSet;
        this.backgroundBrightness = backgroundBrightness;
        this.gatewayType = gatewayType;
    }

    @Generated
    public LowPowerBleBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMeshId() {
        return this.meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRoomId() {
        return this.roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getDevType() {
        return this.devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getProductId() {
        return this.productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean getLowPower() {
        return this.lowPower;
    }

    public void setLowPower(boolean lowPower) {
        this.lowPower = lowPower;
    }

    public int getSwitches() {
        return this.switches;
    }

    public void setSwitches(int switches) {
        this.switches = switches;
    }

    public boolean getTimeSet() {
        return this.timeSet;
    }

    public void setTimeSet(boolean timeSet) {
        this.timeSet = timeSet;
    }

    public boolean getBackgroundBrightness() {
        return this.backgroundBrightness;
    }

    public void setBackgroundBrightness(boolean backgroundBrightness) {
        this.backgroundBrightness = backgroundBrightness;
    }

    public int getGatewayType() {
        return this.gatewayType;
    }

    public void setGatewayType(int gatewayType) {
        this.gatewayType = gatewayType;
    }
}
