package com.calbenor.ble.mgsmart.entity.adapter;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the new-device filter tree. Level 0: a device type (deviceType is the DeviceType key,
 * "-1" for all types), its children the products found; level 1: one product of that type.
 * count is the number of devices the node stands for.
 */
public class DeviceTypeBean extends BaseExpandNode {
    private String deviceType;
    private String name;
    private Integer productId;
    private int level;
    private int count;
    private final List<BaseNode> childNode = new ArrayList<>();

    public DeviceTypeBean(String deviceType, String name) {
        this.deviceType = deviceType;
        this.name = name;
        this.level = 0;
    }

    public DeviceTypeBean(String deviceType, String name, int productId) {
        this.deviceType = deviceType;
        this.name = name;
        this.productId = productId;
        this.level = 1;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for a type node.
     */
    public Integer getProductId() {
        return productId;
    }

    public int getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Drops the product nodes, so they can be built again from the current devices.
     */
    public void resetNotes() {
        childNode.clear();
    }

    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
