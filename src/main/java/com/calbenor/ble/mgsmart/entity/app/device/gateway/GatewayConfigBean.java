/*
 * Carries a gateway's network settings between the app and the device: mode, IP mode, addresses,
 * port and router login. The fields are plain values with getters and setters. Only getIpAddress
 * turns null into an empty string, and id starts at -1 until setId is called.
 */
package com.calbenor.ble.mgsmart.entity.app.device.gateway;

public class GatewayConfigBean {
    /**
     * Stays at -1 until setId is called.
     */
    private long   id = -1;
    private int    mode;//网关模式
    private int    ipModel = 0;
    private String ipAddress = "";//IP 地址
    private String routerAddress = "";//路由器地址
    private String subnetMask = "";//子网掩码
    private int    port;//有效范围0~65535
    private String routerName;
    private String routerPwd;
    private String mac;

    private boolean mqttOnline = false;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getIpAddress() {
        // Returns "" for null, because setIpAddress accepts null. The other string getters return
        // their field as stored.
        return  ipAddress == null ? "" : ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getRouterAddress() {
        return routerAddress;
    }

    public void setRouterAddress(String routerAddress) {
        this.routerAddress = routerAddress;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRouterName() {
        return routerName;
    }

    public void setRouterName(String routerName) {
        this.routerName = routerName;
    }

    public String getRouterPwd() {
        return routerPwd;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRouterPwd(String routerPwd) {
        this.routerPwd = routerPwd;
    }

    public void setIpModel(int ipModel) {
        this.ipModel = ipModel;
    }

    public int getIpModel() {
        return ipModel;
    }

    @Override
    public String toString() {
        return "GatewayConfigBean{" +
                "id=" + id +
                ", mode=" + mode +
                ", ipModel=" + ipModel +
                ", ipAddress='" + ipAddress + '\'' +
                ", routerAddress='" + routerAddress + '\'' +
                ", subnetMask='" + subnetMask + '\'' +
                ", port=" + port +
                ", routerName='" + routerName + '\'' +
                ", routerPwd='" + routerPwd + '\'' +
                '}';
    }

}
