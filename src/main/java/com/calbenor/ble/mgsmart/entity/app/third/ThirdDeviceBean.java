/*
 * Describes one third-party device reached at an address and port, placed in a room, with a raw
 * status string. The product descriptor is looked up lazily by productId through ProductAttrUtil
 * and cached. As a BaseNode it is a leaf, since getChildNode returns null.
 */
package com.calbenor.ble.mgsmart.entity.app.third;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.annotations.SerializedName;
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil;

import java.io.Serializable;
import java.util.List;

public class ThirdDeviceBean extends BaseNode implements Serializable {
    private static final long serialVersionUID = -4778858855399128211L;
    /**
     * -1 marks a bean whose id has not been assigned.
     */
    private long id = -1;
    private long roomId;
    private String deviceName;
    private long productId;
    private int deviceId;
    private String deviceAddress;
    private int devicePort;
    private ThirdProductBean.ProductBean product;
    private int meshId;
    private boolean connectState;
    /**
     * Gson reads and writes this field under the JSON key "data".
     */
    @SerializedName("data")
    private String statusParams;
    /**
     * Public mutable selection flag, read and written directly without accessors.
     */
    public boolean check = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getMeshId() {
        return meshId;
    }

    public void setMeshId(int meshId) {
        this.meshId = meshId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    /**
     * Caches the first non-null lookup. A null result is retried on the next call. Changing
     * productId later does not refresh an already cached product, but setProduct replaces it.
     */
    public ThirdProductBean.ProductBean getProduct() {
        if (product == null) {
            product = ProductAttrUtil.Companion.getInstance().getThirdProduct(productId);
        }
        return product;
    }

    public void setProduct(ThirdProductBean.ProductBean product) {
        this.product = product;
    }

    public String getKey() {
        // Joins address and port with a colon: address "A" with port 5 gives "A:5". A null address
        // yields "null:5" because %s prints null as "null".
        return String.format("%s:%s", deviceAddress, devicePort);
    }

    public void setConnectState(boolean connectState) {
        this.connectState = connectState;
    }

    public boolean isConnectState() {
        return connectState;
    }

    public String getStatusParams() {
        return statusParams;
    }

    public void setStatusParams(String statusParams) {
        this.statusParams = statusParams;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public ThirdDeviceBean createChild() {
        return null;
    }

    /**
     * Always null, so the adapter treats this device as a leaf with nothing to expand.
     */
    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
