package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.NotNull;

/**
 * 面板按钮表
 */
@Entity(indexes = {@Index(value = "swNumber DESC", unique = false)})
public class PanelSwitchBean {

    //注解 自增长,每次递增一
    @Id(autoincrement = true)
    private Long id;

    //面板按钮唯一标识
    @NotNull
    private String meshId;
    //MAC地址
    @NotNull
    private String userId;
    //面板的唯一标识
    @NotNull
    private String panelMac;
    //面板的按钮编号(右-左 依次递增)
    @NotNull
    private int swNumber;
    //面板的按钮名称
    private String swName;

    @Generated(hash = 158238575)
    public PanelSwitchBean(Long id, @NotNull String meshId, @NotNull String userId, @NotNull String panelMac, int swNumber, String swName) {
        this.id = id;
        this.meshId = meshId;
        this.userId = userId;
        this.panelMac = panelMac;
        this.swNumber = swNumber;
        this.swName = swName;
    }

    @Generated(hash = 423402543)
    public PanelSwitchBean() {
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPanelMac() {
        return panelMac;
    }

    public void setPanelMac(String panelMac) {
        this.panelMac = panelMac;
    }

    public int getSwNumber() {
        return swNumber;
    }

    public void setSwNumber(int swNumber) {
        this.swNumber = swNumber;
    }

    public String getSwName() {
        return swName;
    }

    public void setSwName(String swName) {
        this.swName = swName;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
