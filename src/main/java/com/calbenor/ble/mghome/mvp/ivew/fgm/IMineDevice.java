/*
 * View contract for a floor-and-room device screen: the presenter reads the selected floor, room
 * and devices and what expandList returns, and pushes back expandable list items, menu entries and
 * device-list changes.
 */
package com.calbenor.ble.mghome.mvp.ivew.fgm;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.List;

public interface IMineDevice extends BaseView{

    FloorBean getSelFloor();
    RoomBean getSelRoom();
    void loadExpandDataSuccess(List<MultiItemEntity> list);
    List<String> expandList();
    void loadMenuSuccess(List<MineMenuBean> list);
    List<MyBleBean> getSelBle();
    void onDeviceListChange(List<MyBleBean> myBleList);

}
