/*
 * View contract for the home screen. The presenter supplies tags and floors, reports mesh
 * connection messages and connection timeouts, and reads the selected room.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.HomeTagBean;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.List;

public interface IHomeMain extends BaseView {

    void initTagRecycler(List<HomeTagBean> listTag);

    void onLoadGroupList(List<FloorBean> floorBeen);

    void onConnectMesh(String msg);

    void connectOverTime();

    RoomBean getSelRoom();
}
