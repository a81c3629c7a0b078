/*
 * Carries one scanned mesh network as an unchangeable pair of id and display name, both set only
 * by the constructor.
 */
package com.calbenor.ble.mghome.entity;

/**
 * 扫描到的mesh网络：its id and name.
 */
public class MeshBean {
    private String meshId;
    private String meshName;

    public MeshBean(String meshId, String meshName) {
        this.meshId = meshId;
        this.meshName = meshName;
    }

    public String getMeshId() {
        return meshId;
    }

    public String getMeshName() {
        return meshName;
    }
}
