/*
 * View contract where the presenter reads switch configs and panel data, each keyed by string, and
 * calls addK7Count on the view.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.PanelDataBean;
import com.calbenor.ble.mghome.entity.SwitchConfigBean;

import java.util.Map;

public interface IRecovery extends BaseView {
    void addK7Count();

    Map<String, SwitchConfigBean> getSwitchInfo();

    Map<String, PanelDataBean> getPanelInfo();
}
