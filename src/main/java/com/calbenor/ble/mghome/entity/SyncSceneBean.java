/*
 * Groups a mesh device, one unit index on that device and a list of integer scene ids for that
 * unit.
 */
package com.calbenor.ble.mghome.entity;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class SyncSceneBean {
    private DeviceBean dev;
    private int unitIndex;
    private List<Integer> sceneList;

    public SyncSceneBean(DeviceBean dev, int unitIndex, List<Integer> sceneList) {
        this.dev = dev;
        this.unitIndex = unitIndex;
        this.sceneList = sceneList;
    }

    public DeviceBean getDev() {
        return dev;
    }

    public void setDev(DeviceBean dev) {
        this.dev = dev;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    /**
     * A null list, whether from the constructor or the setter, is replaced by a new empty
     * ArrayList that is stored, so items added to the returned list stay with this object.
     */
    public List<Integer> getSceneList() {
        if (sceneList == null) {
            sceneList = new ArrayList<>();
        }
        return sceneList;
    }

    public void setSceneList(List<Integer> sceneList) {
        this.sceneList = sceneList;
    }
}
