/*
 * View contract: the presenter delivers device lists, reads the create-mode flag and selected
 * devices, and calls checkEntry.
 */
package com.calbenor.ble.mghome.mvp.ivew.fgm;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MyBleBean;

import java.util.List;

public interface INewDevice extends BaseView{

    void loadNotGroupBleSuccess(List<MyBleBean> myBleList);

    void checkEntry();

    boolean isCreateMode();

    List<MyBleBean> getSelBle();
}
