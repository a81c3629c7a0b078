package com.calbenor.ble.mgsmart.entity.app;

/**
 * The newest app version the server offers: its code, what changed, where to download it and
 * whether the update is forced (versionUpdate 1).
 */
public class VersionInfoBean {
    private int versionCode;
    private String versionContent;
    private String downloadAddress;
    private int versionUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionContent() {
        return versionContent;
    }

    public void setVersionContent(String versionContent) {
        this.versionContent = versionContent;
    }

    public String getDownloadAddress() {
        return downloadAddress;
    }

    public int getVersionUpdate() {
        return versionUpdate;
    }
}
