package com.calbenor.ble.mghome.entity.recovery;

/**
 * 备份文件中的设备名称：mesh id, device MAC and its name.
 */
public class DevNameBean {
    private String meshId;
    private String mac;
    private String name;

    public DevNameBean(String meshId, String mac, String name) {
        this.meshId = meshId;
        this.mac = mac;
        this.name = name;
    }

    public String getMeshId() {
        return meshId;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }
}
