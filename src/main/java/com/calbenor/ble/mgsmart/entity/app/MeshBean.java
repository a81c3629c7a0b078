package com.calbenor.ble.mgsmart.entity.app;

import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.io.Serializable;

/**
 * A home (mesh network) as the server lists it for the user. id is the mesh id in decimal text;
 * role "0" is the owner. signalStatus 1 means the mesh was found nearby; gatewayStatus is null
 * when the home has no gateway.
 */
public class MeshBean implements Serializable {
    private static final long serialVersionUID = -1968723453281059672L;

    private String id;
    private String meshName;
    /** The name last read from the mesh itself (MeshUtil.setMeshName sends the name when it differs). */
    private String nameInMesh;
    private String password;
    private boolean encrypt;
    private String role;
    private int deviceCount;
    private int signalStatus;
    private String userMeshId;
    private long handOverInfoId;
    private GatewayStatus gatewayStatus;

    public MeshBean() {
    }

    public MeshBean(String id, String meshName, int deviceCount, String role) {
        this.id = id;
        this.meshName = meshName;
        this.deviceCount = deviceCount;
        this.role = role;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The mesh id as the mesh library writes it (4 bytes in hex), or "" when id is not a number.
     */
    public String getIdHex() {
        try {
            return Util.byte2HexStr(BleUtil.int2byte((int) Long.parseLong(id.trim())));
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getMeshName() {
        return meshName;
    }

    public String getNameInMesh() {
        return nameInMesh;
    }

    public void setNameInMesh(String nameInMesh) {
        this.nameInMesh = nameInMesh;
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public boolean getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public int getSignalStatus() {
        return signalStatus;
    }

    public void setSignalStatus(int signalStatus) {
        this.signalStatus = signalStatus;
    }

    /**
     * The id of the user's membership record of this mesh, which deleting the mesh sends.
     */
    public String getUserMeshId() {
        return userMeshId;
    }

    public void setUserMeshId(String userMeshId) {
        this.userMeshId = userMeshId;
    }

    public long getHandOverInfoId() {
        return handOverInfoId;
    }

    public void setHandOverInfoId(long handOverInfoId) {
        this.handOverInfoId = handOverInfoId;
    }

    public GatewayStatus getGatewayStatus() {
        return gatewayStatus;
    }

    public void setGatewayStatus(GatewayStatus gatewayStatus) {
        this.gatewayStatus = gatewayStatus;
    }

    /**
     * The home's gateway: its MAC (which names its MQTT topics) and whether it is online.
     */
    public static class GatewayStatus implements Serializable {
        private static final long serialVersionUID = 3306471925537218174L;

        private String mac;
        private boolean online;

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public boolean isOnline() {
            return online;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }
    }
}
