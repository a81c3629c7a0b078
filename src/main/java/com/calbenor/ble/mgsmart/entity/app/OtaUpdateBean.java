package com.calbenor.ble.mgsmart.entity.app;

import java.io.Serializable;

/**
 * A firmware version for one product (appId): sent to the server to ask for updates, and the
 * server's answer naming the firmware file and what it changes.
 */
public class OtaUpdateBean implements Serializable {
    private static final long serialVersionUID = -6416218405139452274L;

    private int appId;
    private int versionMajor;
    private int versionMinor;
    private String fileName;
    private String descriptions;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getVersionMajor() {
        return versionMajor;
    }

    public void setVersionMajor(int versionMajor) {
        this.versionMajor = versionMajor;
    }

    public int getVersionMinor() {
        return versionMinor;
    }

    public void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDescriptions() {
        return descriptions;
    }
}
