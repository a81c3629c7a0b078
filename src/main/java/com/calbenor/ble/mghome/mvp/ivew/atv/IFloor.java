/*
 * View contract for floors. The presenter supplies the loaded floors and the rooms that have no
 * floor, and reads back the full floor list and the selected floors.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.List;

public interface IFloor extends BaseView {

    void loadFloorSuccess(List<FloorBean> list);

    void loadNotFloorRoomList(List<RoomBean> roomBeen);

    List<FloorBean> getListFloor();

    List<FloorBean> getSelFloor();
}
