package com.calbenor.ble.mghome.entity;

import com.calbenor.ble.mghome.greendao.gen.DaoSession;
import com.calbenor.ble.mghome.greendao.gen.SceneBleBeanDao;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.Transient;

import java.util.List;

/**
 * 场景，场景里的设备状态在 SceneBleBean 中
 */
@Entity(indexes = {@Index(value = "order ASC", unique = false)})
public class SceneBean {
    @Id(autoincrement = true)
    private Long id;
    //用户id
    private String userId;
    //MESH网络Id（数值）
    private int meshId;
    //场景在mesh中的场景号
    private int meshSceneId;
    //场景名称
    private String sceneName;
    //场景类型
    private int sceneType;
    //场景的排序
    private int order;
    //场景里的设备
    @ToMany(referencedJoinProperty = "sceneId")
    private List<SceneBleBean> sceneChild;
    //场景关联的房间名，不存储
    @Transient
    private String roomInfo;

    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;

    @Generated
    public SceneBean(Long id, String userId, int meshId, int meshSceneId, String sceneName,
                     int sceneType, int order) {
        this.id = id;
        this.userId = userId;
        this.meshId = meshId;
        this.meshSceneId = meshSceneId;
        this.sceneName = sceneName;
        this.sceneType = sceneType;
        this.order = order;
    }

    @Generated
    public SceneBean() {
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

    public int getMeshId() {
        return this.meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public int getMeshSceneId() {
        return this.meshSceneId;
    }

    public void setMeshSceneId(int meshSceneId) {
        this.meshSceneId = meshSceneId;
    }

    public String getSceneName() {
        return this.sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public int getSceneType() {
        return this.sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(String roomInfo) {
        this.roomInfo = roomInfo;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated
    public List<SceneBleBean> getSceneChild() {
        if (sceneChild == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SceneBleBeanDao targetDao = daoSession.getSceneBleBeanDao();
            List<SceneBleBean> sceneChildNew = targetDao._querySceneBean_SceneChild(id);
            synchronized (this) {
                if (sceneChild == null) {
                    sceneChild = sceneChildNew;
                }
            }
        }
        return sceneChild;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
