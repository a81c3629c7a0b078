package com.calbenor.ble.mghome.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

//场景与房间的关系表
@Entity
public class SceneRoomBean {
    /**
     * The id is a nullable Long, while the other numeric fields are primitive ints that default to
     * 0.
     */
    @Id(autoincrement = true)
    private Long id;
    private int sceneMeshId;
    private int roomMeshId;
    private String roomName;
    private int floorId;
    private String userId;
    private String meshId;

    /**
     * The argument order is id, sceneMeshId, roomMeshId, roomName, floorId, userId, meshId. The
     * two mesh ids are both int, so swapping them still compiles.
     */
    @Generated
    public SceneRoomBean(Long id, int sceneMeshId, int roomMeshId, String roomName, int floorId, String userId, String meshId) {
        this.id = id;
        this.sceneMeshId = sceneMeshId;
        this.roomMeshId = roomMeshId;
        this.roomName = roomName;
        this.floorId = floorId;
        this.userId = userId;
        this.meshId = meshId;
    }

    /**
     * Leaves id, roomName, userId and meshId null and the int fields at 0.
     */
    @Generated
    public SceneRoomBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getSceneMeshId() {
        return sceneMeshId;
    }

    public void setSceneMeshId(int sceneMeshId) {
        this.sceneMeshId = sceneMeshId;
    }

    public int getRoomMeshId() {
        return roomMeshId;
    }

    public void setRoomMeshId(int roomMeshId) {
        this.roomMeshId = roomMeshId;
    }

    public int getFloorId() {
        return floorId;
    }

    public void setFloorId(int floorId) {
        this.floorId = floorId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
