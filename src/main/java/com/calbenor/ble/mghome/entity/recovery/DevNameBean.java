package com.calbenor.ble.mghome.entity.recovery;

/**
 * 备份文件中的设备名称：mesh id, device MAC and its name (written to the backup file by Gson).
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
}
