/*
 * View contract through which a presenter delivers loaded devices and reads two percent values,
 * selected and unselected devices, group numbers and the selected room.
 */
package com.calbenor.ble.mghome.mvp.ivew.fgm;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.List;

public interface ILight extends BaseView{

    void onLoadDevice(List<MyBleBean> resultLight);

    int getLightnessPercent();

    List<MyBleBean> getSelDevice();

    List<MyBleBean> getUnSelDevice();

    List<Integer> getGroupList();

    RoomBean getSelRoom();

    int getTemperaturePercent();
}
