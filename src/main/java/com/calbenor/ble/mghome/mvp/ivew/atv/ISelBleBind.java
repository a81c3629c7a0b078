/*
 * View contract for choosing devices for a binding. The presenter reads the binding bean, ID, name
 * and type, the selected devices, room and floor, the room-ID choice and the create-model flag. It
 * supplies room menus, changed device lists, the stored binding and a finish signal.
 */
package com.calbenor.ble.mghome.mvp.ivew.atv;

import com.calbenor.ble.mghome.base.BaseView;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MineMenuBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;

import java.util.List;

public interface ISelBleBind extends BaseView {


    void loadMenuSuccess(List<MineMenuBean> sceneRoomList);

    BindBleBean getBindBean();

    void onFinishAtv();

    void onDeviceListChange(List<MyBleBean> bindBleBeans);

    List<MyBleBean> getSelBle();

    long getBindId();

    void loadSelBindInfo(BindBleBean selBind);

    RoomBean getSelRoom();

    FloorBean getSelFloor();

    String getBindName();

    String getBindType();

    int chooseBleFromRoomId();

    boolean createModel();

}
