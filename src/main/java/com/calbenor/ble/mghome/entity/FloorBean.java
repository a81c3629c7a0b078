package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Transient;

import java.util.List;

/**
 * 楼层
 */
@Entity(indexes = {@Index(value = "order ASC", unique = false)})
public class FloorBean {
    //主键
    @Id(autoincrement = true)
    private Long id;
    //用户id
    @NotNull
    private String userId;
    //MESH网络Id
    @NotNull
    private String meshId;
    //楼层名称
    private String floorName;
    //楼层号
    private int floorId;
    //楼层的排序
    private int order;
    //是否已与网关/mesh同步
    private boolean isSync;
    //楼层里的房间，不存储
    @Transient
    private List<RoomBean> listRoom;

    @Generated
    public FloorBean(Long id, @NotNull String userId, @NotNull String meshId, String floorName,
                     int floorId, int order, boolean isSync) {
        this.id = id;
        this.userId = userId;
        this.meshId = meshId;
        this.floorName = floorName;
        this.floorId = floorId;
        this.order = order;
        this.isSync = isSync;
    }

    @Generated
    public FloorBean() {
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

    public String getFloorName() {
        return this.floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getFloorId() {
        return this.floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean getIsSync() {
        return this.isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    public List<RoomBean> getListRoom() {
        return listRoom;
    }

    public void setListRoom(List<RoomBean> listRoom) {
        this.listRoom = listRoom;
    }
}
