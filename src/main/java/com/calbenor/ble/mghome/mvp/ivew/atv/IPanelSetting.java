/*
 * View contract for panel settings. The presenter reads the device ID and the device bean. It
 * pushes back the device, switch names keyed by string, or a request to clear switch info.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;

import java.util.Map;

public interface IPanelSetting extends BaseView {
    void initSwitchName(Map<String, PanelSwitchBean> switchMap);
    String getDevId();
    MyBleBean getBleBean();
    void loadBle(MyBleBean bleBean);
    void clearSwitchInfo();
}
