package com.calbenor.ble.mghome.entity;

import com.calbenor.ble.mghome.greendao.gen.BindChildBeanDao;
import com.calbenor.ble.mghome.greendao.gen.DaoSession;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.ToMany;
import org.greenrobot.greendao.annotation.Transient;

import java.util.List;

/**
 * 绑定设备（多设备组成的母设备），子设备在 BindChildBean 中
 */
@Entity
public class BindBleBean {
    //主键
    @Id(autoincrement = true)
    private Long id;
    //用户id
    private String userId;
    //绑定的唯一标识
    private String bindId;
    //绑定名称
    private String bindName;
    //类型名称 APPConstant.BLE_TYPE
    private String typeName;
    //类型编号
    private int typeCode;
    //所在房间id
    private int roomId;
    //mesh中的组号
    private int groupId;
    //MESH网络Id
    private String meshId;
    //子设备
    @ToMany(referencedJoinProperty = "bindBleId")
    private List<BindChildBean> listChild;
    //子设备对应的设备信息，不存储
    @Transient
    private List<MyBleBean> listBle;

    /** Used to resolve relations */
    @Generated
    private transient DaoSession daoSession;

    @Generated
    public BindBleBean(Long id, String userId, String bindId, String bindName,
                       String typeName, int typeCode, int roomId, int groupId, String meshId) {
        this.id = id;
        this.userId = userId;
        this.bindId = bindId;
        this.bindName = bindName;
        this.typeName = typeName;
        this.typeCode = typeCode;
        this.roomId = roomId;
        this.groupId = groupId;
        this.meshId = meshId;
    }

    @Generated
    public BindBleBean() {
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

    public String getBindId() {
        return this.bindId;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public String getBindName() {
        return this.bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public String getTypeName() {
        return this.typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTypeCode() {
        return this.typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getRoomId() {
        return this.roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getMeshId() {
        return this.meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public List<MyBleBean> getListBle() {
        return listBle;
    }

    public void setListBle(List<MyBleBean> listBle) {
        this.listBle = listBle;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    @Generated
    public List<BindChildBean> getListChild() {
        if (listChild == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BindChildBeanDao targetDao = daoSession.getBindChildBeanDao();
            List<BindChildBean> listChildNew = targetDao._queryBindBleBean_ListChild(id);
            synchronized (this) {
                if (listChild == null) {
                    listChild = listChildNew;
                }
            }
        }
        return listChild;
    }

    /** called by internal mechanisms, do not call yourself. */
    @Generated
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }
}
