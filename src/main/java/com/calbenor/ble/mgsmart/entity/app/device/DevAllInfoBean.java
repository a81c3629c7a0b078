/*
 * A plain holder that bundles one device's complete record for callers: the MGDeviceBean, its
 * panel data, its panel switch configurations and its scene list. It has getters and setters only.
 * Each setter stores the reference it is given as is, with no checks and no copy, so callers share
 * the lists they pass in.
 */
package com.calbenor.ble.mgsmart.entity.app.device;

import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean;
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean;
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean;

import java.util.List;

public class DevAllInfoBean {
    private MGDeviceBean mgDeviceBean;
    private PanelDataBean panelDataBean;
    private List<PanelSwitchConfigBean> panelSwitchConfigBeans;

    public List<PanelSwitchConfigBean> getPanelSwitchConfigBeans() {
        return panelSwitchConfigBeans;
    }

    public void setMgDeviceBean(MGDeviceBean mgDeviceBean) {
        this.mgDeviceBean = mgDeviceBean;
    }

    public void setPanelDataBean(PanelDataBean panelDataBean) {
        this.panelDataBean = panelDataBean;
    }

    public void setSceneList(List<SceneBean> sceneList) {
        this.sceneList = sceneList;
    }

    public void setPanelSwitchConfigBeans(List<PanelSwitchConfigBean> panelSwitchConfigBeans) {
        this.panelSwitchConfigBeans = panelSwitchConfigBeans;
    }

    /**
     * Declared after its setter. Java field order does not affect that setter, and getSceneList
     * returns null until setSceneList is called.
     */
    private List<SceneBean> sceneList;

    public List<SceneBean> getSceneList() {
        return sceneList;
    }

    public MGDeviceBean getMgDeviceBean() {
        return mgDeviceBean;
    }

    public PanelDataBean getPanelDataBean() {
        return panelDataBean;
    }
}
