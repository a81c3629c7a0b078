/*
 * View contract where the presenter delivers devices not yet added, and reads the current device
 * list and the chosen device.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MyBleBean;

import java.util.List;

public interface IInitDev extends BaseView {

    void loadBleSuccess(List<MyBleBean> unAddList);

    List<MyBleBean> getBleList();

    MyBleBean getMyBle();
}
