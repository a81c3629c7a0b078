/*
 * Represents one unit (loop) of a multi-unit device, reusing MGDeviceBean's fields with unitIndex
 * selecting the unit. MGDeviceBean.getLoopList calls setDevice on every loop, which copies the
 * parent's identity fields into the loop and keeps a transient back-reference to the parent. The
 * overrides make lookups per unit: the function id comes from the mesh unit at unitIndex, the name
 * prefers unitName, and the key joins the address and unitIndex. roomId and groupId are read
 * straight from this loop's own fields.
 */
package com.calbenor.ble.mgsmart.entity.app.device;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.io.Serializable;
import java.util.List;

public class LoopBean extends MGDeviceBean implements IControlDevice, Serializable {
    private static final long serialVersionUID = 2553573906326114591L;
    /**
     * Transient, so the link to the parent is lost on serialization until setDevice runs again.
     */
    private transient MGDeviceBean parent;
    private String roomName;

    private long unitId;
    private String unitName;

    protected String groupId;

    public LoopBean() {
    }

    /**
     * Builds a loop straight from a mesh DeviceBean, storing it so that getDeviceBean skips the
     * address lookup.
     */
    public LoopBean(DeviceBean bean, int index) {
        deviceBean = bean;
        deviceName = bean.deviceName;
        appId = bean.appId;
        productId = bean.productId;
        address = bean.btAddrStr;
        unitIndex = index;
    }

    /**
     * It also overwrites id, so a loop shares its parent's id. It does not copy deviceName, roomId
     * or unitIndex, which stay per loop.
     */
    public void setDevice(MGDeviceBean device) {
        parent = device;
        address = device.address;
        appId = device.appId;
        productId = device.productId;
        companyId = device.companyId;
        id = device.id;
        sortId = device.sortId;
        sortIndex = device.sortIndex;
    }

    /**
     * Returns the stored field. MGDeviceBean.getRoomId would otherwise look in this loop's own
     * loop list; for a device that is not split into loops, the parent takes its room from its
     * first loop through this override.
     */
    @Override
    public long getRoomId() {
        return roomId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setDeviceInfo(MGDeviceBean mgDeviceBean) {
        address = mgDeviceBean.address;
    }

    @Override
    public byte[] getVAddr() {
        return super.getVAddr();
    }

    @Override
    public int getLoopIndex() {
        return unitIndex;
    }

    /**
     * Reads the function id of the unit at unitIndex when the mesh unit list is long enough.
     * Otherwise it returns 0.
     */
    @Override
    public int getFunctionId() {
        if (getDeviceBean() != null
                && getDeviceBean().unitInfoList.size() > getUnitIndex()) {
            return deviceBean.unitInfoList.get(getUnitIndex()).functionId;
        }
        return 0;
    }

    public String getUnitName() {
        return unitName;
    }

    @Override
    public String showName() {
        if (TextUtils.isEmpty(unitName)) {
            return super.showName();
        } else {
            return unitName;
        }
    }

    /**
     * Returns the placeholder "无" instead of null when no room name is set.
     */
    public String getRoomName() {
        return roomName == null ? "无" : roomName;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    public long getUnitId() {
        return unitId;
    }

    public MGDeviceBean getParent() {
        return parent;
    }

    /** The parent device, as callers read it back after setDevice. */
    public MGDeviceBean getDevice() {
        return parent;
    }

    @Override
    public boolean getCheck() {
        return check;
    }

    /**
     * For example, address X with unitIndex 2 gives "X_2", which tells apart the loops of one
     * device.
     */
    @Override
    public String getKey() {
        return String.format("%s_%s", address, unitIndex);
    }

    @Override
    public List<BaseNode> getChildNode() {
        return null;
    }
}
