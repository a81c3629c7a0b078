/*
 * View contract where the presenter reads the clicked panel device and supplies a list of panel
 * devices to show.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MyBleBean;

import java.util.List;

public interface IPanelList extends BaseView {
    MyBleBean clickBle();

    void loadPanelSuccess(List<MyBleBean> having2SchemePanel);
}
