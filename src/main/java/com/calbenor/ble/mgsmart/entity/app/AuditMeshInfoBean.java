package com.calbenor.ble.mgsmart.entity.app;

/**
 * A hand-over of a home (mesh) from one user to another, waiting for the receiver's audit.
 * id is the hand-over record; userName the user who hands the home over.
 */
public class AuditMeshInfoBean {
    private long id;
    private String meshId;
    private String meshName;
    private String userName;
    private String createTime;

    public long getId() {
        return id;
    }

    public String getMeshId() {
        return meshId;
    }

    public String getMeshName() {
        return meshName;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
