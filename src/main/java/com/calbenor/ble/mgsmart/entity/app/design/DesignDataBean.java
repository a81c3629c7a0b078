/*
 * Carries a key, a value, a mesh id and a design string together, and supplies fresh design ids.
 */
package com.calbenor.ble.mgsmart.entity.app.design;

import java.util.UUID;

public class DesignDataBean {
    private String  teKey;
    private String  teValue;
    private int  meshId;
    private String  design;

    public DesignDataBean(String teKey, String teValue, int meshId, String design) {
        this.teKey = teKey;
        this.teValue = teValue;
        this.meshId = meshId;
        this.design = design;
    }

    public String getTeKey() {
        return teKey;
    }

    public void setTeKey(String teKey) {
        this.teKey = teKey;
    }

    public String getTeValue() {
        return teValue;
    }

    public void setTeValue(String teValue) {
        this.teValue = teValue;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public String getDesign() {
        return design;
    }

    public void setDesign(String design) {
        this.design = design;
    }

    /**
     * Takes a random UUID, removes its hyphens and upper-cases the letters, giving 32 hexadecimal
     * characters; uniqueness rests only on the UUID's randomness, with no check against existing
     * ids.
     */
    public static String getNewDesignId () {
        String randomUUIDString = UUID.randomUUID().toString();
        String temp = randomUUIDString.replace("-", "");
        temp = temp.toUpperCase();

        return temp;
    }
}
