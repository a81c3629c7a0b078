package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.NotNull;

@Entity(indexes = {@Index(value = "order DESC", unique = false)})
/**
 * 设备排序实体类
 */

public class DeviceSortBean {
    @Id(autoincrement = true)
    private Long id;

    //设备的mac地址
    @NotNull
    private String devMac;
    //设备在母设备中的index
    private int unitIndex;
    //设备的排序
    private int order;

    @Generated(hash = 971311005)
    public DeviceSortBean(Long id, @NotNull String devMac, int unitIndex,
            int order) {
        this.id = id;
        this.devMac = devMac;
        this.unitIndex = unitIndex;
        this.order = order;
    }

    @Generated(hash = 1279850200)
    public DeviceSortBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDevMac() {
        return this.devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public int getUnitIndex() {
        return this.unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
