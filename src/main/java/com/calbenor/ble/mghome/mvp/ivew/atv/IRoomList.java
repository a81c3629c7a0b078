/*
 * View contract for rooms. The presenter supplies floors and rooms, and reads the room list, the
 * floor ID and the selected rooms.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.List;

public interface IRoomList extends BaseView {

    void loadFloorListSuccess(List<FloorBean> lists);

    void onLoadRoomListSuccess(List<RoomBean> lists);

    List<RoomBean> getRoomList();

    int getFloorId();

    List<RoomBean> getSelRoom();
}
