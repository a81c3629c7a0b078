/*
 * View contract for rooms without a floor. The presenter supplies the floors and those rooms, and
 * reads which rooms are selected.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.List;

public interface INotFloorRoom extends BaseView {

    void loadFloorListSuccess(List<FloorBean> floorBeenList);

    void loadNotFloorSuccess(List<RoomBean> roomList);

    List<RoomBean> getSelRoom();
}
