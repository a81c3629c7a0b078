/*
 * Keeps one device's or group's design timeline as a map from time node to DesignItemBean,
 * together with its list row's RecyclerView, adapter and items. updateDesignFromTime is the
 * editing entry point. It finds the nearest earlier and later nodes on a 200-step grid and then
 * either folds the new state into a neighbour or stores it, so runs of identical states collapse
 * to their first node.
 */
package com.calbenor.ble.mgsmart.entity.app.design;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenor.ble.mgsmart.entity.app.device.GroupBean;
import com.calbenor.ble.mgsmart.entity.app.device.IControl;
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean;
import com.calbenor.ble.mgsmart.ui.adapter.atv.DesignContentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceDesignBean {

    private IControl control;
    private String controlName;
    private List<EmptyBean> listDesign;
    private Map<Integer, DesignItemBean> mapDesign;
    private RecyclerView recyclerView;
    private DesignContentAdapter adapter;
    private boolean addModel;

    /**
     * Content-row constructor: the name comes from the device or group, and any other control type
     * leaves it null.
     */
    public DeviceDesignBean(IControl control, List<EmptyBean> listDesign, Map<Integer, DesignItemBean> mapDesign) {
        this.control = control;
        if (control instanceof MGDeviceBean)
            controlName = ((MGDeviceBean) control).getDeviceName();
        else if (control instanceof GroupBean)
            controlName = ((GroupBean) control).getGroupName();
        this.listDesign = listDesign;
        this.mapDesign = mapDesign;
    }

    /**
     * Add-row constructor: no control is set, so getDesignId returns "unKnow" and getControlName
     * returns the stored name.
     */
    public DeviceDesignBean(boolean isAdd, List<EmptyBean> listDesign) {
        this.addModel = isAdd;
        this.listDesign = listDesign;
    }

    public String getControlName() {
        if (control == null)
            return controlName;
        // When a control exists, the name is refreshed from showName on every call, so
        // setControlName only lasts while control is null.
        return controlName = control.showName();
    }

    public void setControlName(String controlName) {
        this.controlName = controlName;
    }

    public IControl getControl() {
        return control;
    }

    public void setControl(MGDeviceBean control) {
        this.control = control;
    }

    public List<EmptyBean> getListDesign() {
        if (listDesign == null)
            listDesign = new ArrayList<>();
        return listDesign;
    }

    public void setListDesign(List<EmptyBean> listDesign) {
        this.listDesign = listDesign;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public DesignContentAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(DesignContentAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean isAddModel() {
        return addModel;
    }

    public void setAddModel(boolean addModel) {
        this.addModel = addModel;
    }

    public Map<Integer, DesignItemBean> getMapDesign() {
        if (mapDesign == null) {
            mapDesign = new HashMap<>();
        }
        return mapDesign;
    }

    public void setMapDesign(Map<Integer, DesignItemBean> mapDesign) {
        this.mapDesign = mapDesign;
    }

    public String getDesignId() {
        return getDeviceDesignId(control);
    }

    /**
     * Groups are keyed by group id, and devices by address and getLoopIndex2Service joined with an
     * underscore.
     */
    public static String getDeviceDesignId(IControl control) {
        if (control instanceof GroupBean)
            return String.valueOf(((GroupBean) control).getGroupId());
        else if (control instanceof MGDeviceBean) {
            MGDeviceBean device = (MGDeviceBean) control;
            return device.getAddress() + "_" + device.getLoopIndex2Service();
        }
        return "unKnow";
    }

    public DesignItemBean getNowTimeDesign(int timeNode) {
        return getMapDesign().get(timeNode);
    }

    public DesignItemBean getDesignFromAboveTime(int timeNode) {
        return getDesignFromAboveTime(timeNode, 200);
    }

    public DesignItemBean getDesignFromAboveTime(int timeNode, int timeStep) {
        // Walks down from timeNode in timeStep steps until below 0 and returns the first stored
        // node, so only keys on that grid are found. From 1000 with step 200 it checks 1000, 800
        // and so on down to 0, and misses a key at 900. A negative timeNode returns null.
        Set<Integer> mapSets = getMapDesign().keySet();
        if (mapSets.size() == 0)
            return null;
        //遍历查询每一个节点，找时间节点
        for (int time = timeNode; time >= 0; time = time - timeStep) {
            if (mapSets.contains(time)) {
                return getMapDesign().get(time);
            }
        }
        return null;
    }

    public DesignItemBean getDesignFromNextTime(int timeNode) {
        return getDesignFromNextTime(timeNode, 200);
    }

    public DesignItemBean getDesignFromNextTime(int timeNode, int timeStep) {
        // The same walk upward, bounded at 3000000, so nodes beyond that bound are never found.
        Set<Integer> mapSets = getMapDesign().keySet();
        if (mapSets.size() == 0)
            return null;
        //遍历查询每一个节点，找时间节点
        for (int time = timeNode; time <= 3000000; time = time + timeStep) {
            if (mapSets.contains(time)) {
                return getMapDesign().get(time);
            }
        }
        return null;
    }

    /**
     * 根据当前指定时间节点，更新设置设计数据
     */
    public void updateDesignFromTime(int nowTime, DesignItemBean updateItemBean) throws Exception {
        if (updateItemBean == null) {
            throw new Exception("状态数据为空");
        }
        // Searching from one step either side keeps the node being edited from finding itself as a
        // neighbour.
        DesignItemBean designFromAboveTime = getDesignFromAboveTime(nowTime - 200);
        DesignItemBean designFromNextTime = getDesignFromNextTime(nowTime + 200);
        // A transition time of -1 means inherit it from the earlier node; with no earlier node it
        // stays -1.
        if (updateItemBean.getTransitionTime() == -1 && designFromAboveTime != null)
            updateItemBean.setTransitionTime(designFromAboveTime.getTransitionTime());
        updateItemBean.setTime(nowTime);
        // If the state equals the earlier node, it adds nothing and mergeToAbove drops its key. If
        // it equals only the later node, that later node is removed and this one is stored in its
        // place.
        if (updateItemBean.identicalDesign(designFromAboveTime)) {
            // If the state equals both neighbours, mergeFromNext removes the later node and stores
            // this one, then mergeToAbove removes it again. For example, {0:A, 800:A} edited at
            // 400 to A leaves {0:A}.
            if (updateItemBean.identicalDesign(designFromNextTime)) {
                //同化下级节点，移除下一节点
                mergeFromNext(designFromNextTime, updateItemBean);
            }
            //同化上级节点,移除当前节点
            mergeToAbove(designFromAboveTime, updateItemBean);
        } else if (updateItemBean.identicalDesign(designFromNextTime)) {
            //同化下级节点，移除下一节点
            mergeFromNext(designFromNextTime, updateItemBean);
        } else {//无法同化时直接保存当前点设计
            saveDesign(updateItemBean);
        }
    }

    private void saveDesign(DesignItemBean updateItemBean) {
        // A zero-level node at a non-zero time with no earlier node and no loop is not kept, and
        // any entry at that time is removed; every other state replaces the entry at its time.
        if (updateItemBean.getTime() != 0 && updateItemBean.getLightness() == 0 && getDesignFromAboveTime(updateItemBean.getTime() - 200) == null && !updateItemBean.isLoop()) {
            mapDesign.remove(updateItemBean.getTime());
        } else {
            getMapDesign().put(updateItemBean.getTime(), updateItemBean);
        }
    }

    private void mergeToAbove(DesignItemBean aboveVal, DesignItemBean updateItemBean) {
        getMapDesign().remove(updateItemBean.getTime());

    }

    private void mergeFromNext(DesignItemBean nextVal, DesignItemBean updateItemBean) {
        getMapDesign().remove(nextVal.getTime());
        getMapDesign().put(updateItemBean.getTime(), updateItemBean);
    }
}
