package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * 绑定设备的子设备
 */
@Entity(indexes = {@Index(value = "bindBleId DESC", unique = false)})
public class BindChildBean {
    //主键
    @Id(autoincrement = true)
    private Long id;
    //表面当前的主设备
    private Long bindBleId;
    //当前的主设备的id
    @NotNull
    private String bleId;
    //当前子设备的mac
    @NotNull
    private String bleMac;
    private int bleType;
    //子设备在母设备回路中的索引
    private int unitIndex;
    //子设备名
    private String bleName;//设备名称 通过设备号区分  例如灯_01  窗帘_01
    //房间的id索引
    private int roomId;//所在房间id

    @Generated(hash = 532291836)
    public BindChildBean(Long id, Long bindBleId, @NotNull String bleId,
                         @NotNull String bleMac, int bleType, int unitIndex, String bleName,
                         int roomId) {
        this.id = id;
        this.bindBleId = bindBleId;
        this.bleId = bleId;
        this.bleMac = bleMac;
        this.bleType = bleType;
        this.unitIndex = unitIndex;
        this.bleName = bleName;
        this.roomId = roomId;
    }

    @Generated(hash = 1855573618)
    public BindChildBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBindBleId() {
        return this.bindBleId;
    }

    public void setBindBleId(Long bindBleId) {
        this.bindBleId = bindBleId;
    }

    public String getBleId() {
        return this.bleId;
    }

    public void setBleId(String bleId) {
        this.bleId = bleId;
    }

    public String getBleMac() {
        return this.bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public int getUnitIndex() {
        return this.unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    public String getBleName() {
        return this.bleName;
    }

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public int getRoomId() {
        return this.roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getBleType() {
        return this.bleType;
    }

    public void setBleType(int bleType) {
        this.bleType = bleType;
    }
}
