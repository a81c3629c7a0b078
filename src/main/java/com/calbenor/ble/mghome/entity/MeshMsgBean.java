package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * 发送到mesh的指令记录
 */
@Entity(indexes = {@Index(value = "time DESC", unique = false)})
public class MeshMsgBean {
    //主键
    @Id(autoincrement = true)
    private Long id;
    //用户id
    private String userId;
    //MESH网络Id
    private String meshId;
    //记录内容
    private String msg;
    //记录时间 毫秒
    private long time;

    @Generated
    public MeshMsgBean(Long id, String userId, String meshId, String msg, long time) {
        this.id = id;
        this.userId = userId;
        this.meshId = meshId;
        this.msg = msg;
        this.time = time;
    }

    @Generated
    public MeshMsgBean() {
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

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
