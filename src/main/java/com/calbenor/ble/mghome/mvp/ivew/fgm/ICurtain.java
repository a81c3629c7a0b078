/*
 * View contract through which a presenter pushes loaded device lists into the screen and reads
 * back the selected room, selected and unselected devices, and a button type.
 */
package com.calbenor.ble.mghome.mvp.ivew.fgm;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.List;

public interface ICurtain extends BaseView{

    void onLoadDevice(List<MyBleBean> resultDevice);

    List<MyBleBean> getAllCurtain();

    void onLoadAllCurtain(List<MyBleBean> allCurtain);

    RoomBean getSelRoom();

    List<MyBleBean> getUnSelBle();

    List<MyBleBean> getSelBle();

    int getBtnType();
}
