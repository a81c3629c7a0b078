package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.NotNull;
import org.greenrobot.greendao.annotation.Transient;

@Entity(indexes = {@Index(value = "order ASC", unique = false)})
public class RoomBean {
    //主键
    @Id(autoincrement = true)
    private Long id;

    //用户的mac
    @NotNull
    private String userId;
    //MESH网络Id
    @NotNull
    private String meshId;
    //房间名称
    private String roomName;
    //区分房间的房间号
    private int roomId;
    //房间的版本更新
    @NotNull
    private int version;
    //楼层信息
    private int floorId;
    //房间的排序
    private int order;
    //房间是否在线
    @Transient
    private boolean isOnline;

    @Transient
    private int bleCount;

    private boolean isSync;

    @Generated(hash = 724299958)
    public RoomBean(Long id, @NotNull String userId, @NotNull String meshId,
            String roomName, int roomId, @NotNull int version, int floorId,
            int order, boolean isSync) {
        this.id = id;
        this.userId = userId;
        this.meshId = meshId;
        this.roomName = roomName;
        this.roomId = roomId;
        this.version = version;
        this.floorId = floorId;
        this.order = order;
        this.isSync = isSync;
    }

    @Generated(hash = 870917852)
    public RoomBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoomName() {
        return this.roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomId() {
        return this.roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public boolean getIsOnline() {
        return this.isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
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

    public String getMeshId() {
        return this.meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getBleCount() {
        return this.bleCount;
    }

    public void setBleCount(int bleCount) {
        this.bleCount = bleCount;
    }

    public boolean getIsSync() {
        return this.isSync;
    }

    public void setIsSync(boolean isSync) {
        this.isSync = isSync;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


}
