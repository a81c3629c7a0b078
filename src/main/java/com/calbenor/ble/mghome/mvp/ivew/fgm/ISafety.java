/*
 * View contract: the presenter pushes a loaded device list and reads the currently selected room.
 */
package com.calbenor.ble.mghome.mvp.ivew.fgm;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.List;

public interface ISafety extends BaseView{

    void loadDataSuccess(List<MyBleBean> myBleList);

    RoomBean getSelRoom();
}
