/*
 * Builds the flat menu list for the device screen: one header entry per floor, each followed by an
 * entry for every room on that floor. Floors and their room lists come from
 * FloorModel.getAllFloor2, and each room's device count is filled in from RoomModel before the
 * room is wrapped. The floorModel and roomModel fields are created on first use and reused on
 * later calls.
 */
package com.calbenor.ble.mghome.model.deal;

import com.calbenor.ble.mghome.R;
import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.RoomBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MineDeviceModel extends BaseModel {

    public Observable<List<MineMenuBean>> getMenuList(final String userId) {
        if (floorModel == null) {
            floorModel = new FloorModel();
        }
        // getAllFloor2 already observes on the main thread, so this map runs there. The
        // subscribeOn below does not move it.
        return floorModel.getAllFloor2(userId)
                .map((List<FloorBean> list) -> {
                    List<MineMenuBean> listData = new ArrayList<>();
                    if (list == null || list.size() == 0) {
                        // With no floors, the subscriber receives this message through onError
                        // instead of an empty menu.
                        throw new Exception("请先创建楼层...");
                    }
                    int i = 0;
                    for (FloorBean bean : list) {
                        MineMenuBean mineMenuBean = new MineMenuBean(true, bean.getFloorName());
                        mineMenuBean.setFloor(bean);
                        // Backgrounds alternate by floor position, and each room uses its floor's
                        // background, so a floor and its rooms read as one block. For example,
                        // floors at positions 0, 1 and 2 get t1, t2 and t1.
                        int id = i % 2 == 0 ? R.drawable.mine_menu_t1 : R.drawable.mine_menu_t2;
                        mineMenuBean.setBgRes(id);
                        listData.add(mineMenuBean);
                        List<RoomBean> roomBeans = bean.getListRoom();
                        if (roomBeans != null && roomBeans.size() > 0) {
                            for (RoomBean roomBean : roomBeans) {
                                if (roomModel == null) {
                                    roomModel = new RoomModel();
                                }
                                // The count is stored on the RoomBean before the bean is wrapped,
                                // so the menu entry shows it.
                                int count = roomModel.getGroupBleCount(roomBean.getRoomId());
                                roomBean.setBleCount(count);
                                MineMenuBean roomMenuBean = new MineMenuBean(roomBean);
                                roomMenuBean.setBgRes(id);
                                listData.add(roomMenuBean);
                            }
                        }
                        i++;
                    }
                    return listData;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private FloorModel floorModel;
    private RoomModel roomModel;
}
