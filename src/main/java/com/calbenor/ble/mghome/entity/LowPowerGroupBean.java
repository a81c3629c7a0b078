package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * 低功耗设备所在的组，按低功耗设备的mac关联
 */
@Entity(indexes = {@Index(value = "lowMac DESC", unique = false)})
public class LowPowerGroupBean {
    //主键
    @Id(autoincrement = true)
    private Long id;
    //MESH网络Id
    @NotNull
    private String meshId;
    //低功耗设备的mac
    @NotNull
    private String lowMac;
    //组号
    private int groupId;

    @Generated
    public LowPowerGroupBean(Long id, @NotNull String meshId, @NotNull String lowMac, int groupId) {
        this.id = id;
        this.meshId = meshId;
        this.lowMac = lowMac;
        this.groupId = groupId;
    }

    @Generated
    public LowPowerGroupBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMeshId() {
        return this.meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getLowMac() {
        return this.lowMac;
    }

    public void setLowMac(String lowMac) {
        this.lowMac = lowMac;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
