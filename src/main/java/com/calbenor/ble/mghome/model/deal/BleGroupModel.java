/*
 * Builds the multi-level tree that the device picker shows: floors, then their rooms, then the
 * devices in each room, and for loop devices a fourth level of child entries. getCanChooseBleInfo
 * takes the floor list from FloorModel and checks the mesh connection. For each room it calls
 * getRoomBle, which filters the mesh device list by room id, adds that room's low-power devices
 * from LowPowerModel and sorts the result by order. The openList of key strings lets a rebuilt
 * tree reopen the nodes that were expanded before. Both helper models are created on first use and
 * kept in fields for later calls.
 */
package com.calbenor.ble.mghome.model.deal;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BleGroupFBean;
import com.calbenor.ble.mghome.entity.BleGroupFourBean;
import com.calbenor.ble.mghome.entity.BleGroupSBean;
import com.calbenor.ble.mghome.entity.BleGroupTBean;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 展示可选灯泡集合
 */
public class BleGroupModel extends BaseModel {
    /**
     * Created on the first getCanChooseBleInfo call and reused by every later call.
     */
    private FloorModel floorModel;
    /**
     * Created on the first getRoomBle call and reused by every later room lookup.
     */
    private LowPowerModel lowModel;

    /**
     * 按楼层、房间、设备分级展示可选的设备
     */
    public Observable<List<MultiItemEntity>> getCanChooseBleInfo(String userId, boolean isAddExtend, List<String> openList) {
        if (floorModel == null) {
            floorModel = new FloorModel();
        }
        // The mapping runs on a new thread and the result arrives on the Android main thread, so
        // subscribers may update views directly.
        return floorModel.getAllFloor2(userId)
                .map(floorBeans -> {
                    // The connection is checked after the floors arrive. Throwing inside map ends
                    // the stream with onError carrying this message, so the caller gets an error
                    // instead of an empty tree.
                    if (!MeshService.getInstance().API_get_connection_status()) {
                        throw new Exception("请先加入网络");
                    }
                    List<MultiItemEntity> floorBeanList = new ArrayList<>();
                    // No floors gives an empty list, not an error.
                    if (floorBeans == null || floorBeans.size() == 0) {
                        return floorBeanList;
                    }
                    for (FloorBean floorBean : floorBeans) {
                        BleGroupFBean bleGroupFBean = new BleGroupFBean();
                        bleGroupFBean.setIsFloor(true);
                        bleGroupFBean.setFloor(floorBean);
                        // openList holds the keys of nodes that were expanded before, with one
                        // prefix per level: "floorId_" plus the floor id, "room_" plus the room
                        // id, and "ble_" plus the device id. For example, floor 3 opens again if
                        // the list contains "floorId_3".
                        if (openList.contains("floorId_" + floorBean.getFloorId())) {
                            bleGroupFBean.setExpanded(true);
                        }
                        List<BleGroupSBean> groupSBeanList = new ArrayList<>();
                        bleGroupFBean.setSubItems(groupSBeanList);
                        List<RoomBean> listRoom = floorBean.getListRoom();
                        // A floor with no rooms is still shown, with an empty child list.
                        if (listRoom == null || listRoom.size() == 0) {
                            floorBeanList.add(bleGroupFBean);
                            continue;
                        }
                        for (RoomBean room : listRoom) {
                            BleGroupSBean groupSBean = new BleGroupSBean();
                            groupSBean.setBle(false);
                            groupSBean.setRoom(room);
                            if (openList.contains("room_" + room.getRoomId())) {
                                groupSBean.setExpanded(true);
                            }
                            // Each room is added even when it has no devices; in that case
                            // setSubItems is never called for it.
                            List<MyBleBean> bles = getRoomBle(room.getRoomId());
                            if (bles.size() > 0) {
                                List<BleGroupTBean> groupTBeanList = new ArrayList<>();
                                for (MyBleBean ble : bles) {
                                    // Low-power devices become plain leaves: they bypass the K7
                                    // filter below, never get an expanded state restored and get
                                    // no loop children.
                                    if (ble.getBleType() == MyBleBean.BLE_DEV_LOW) {
                                        BleGroupTBean groupTBean = new BleGroupTBean();
                                        groupTBean.setmBle(ble);
                                        groupTBeanList.add(groupTBean);
                                        continue;
                                    }
                                    // Devices whose app id is APP_ID_INSONA_K7 are listed only
                                    // when isAddExtend is true.
                                    if (MGDeviceUtils.getDevAppId(ble.getDevice()) == APPConstant.APP_ID_INSONA_K7 && !isAddExtend) {
                                        continue;
                                    }
                                    BleGroupTBean groupTBean = new BleGroupTBean();
                                    groupTBean.setmBle(ble);
                                    if (openList.contains("ble_" + ble.getId())) {
                                        groupTBean.setExpanded(true);
                                    }
                                    // Loop devices get a fourth level, with one unchecked child
                                    // for each entry that MGDeviceUtils.createLoopMyBle returns
                                    // for the device.
                                    if (ble.getBleType() == MyBleBean.BLE_DEV_LOOP) {
                                        List<BleGroupFourBean> groupFourBeanList = new ArrayList<>();
                                        List<MyBleBean> multis = MGDeviceUtils.createLoopMyBle(ble.getDevice());
                                        for (MyBleBean multi : multis) {
                                            BleGroupFourBean groupFourBean = new BleGroupFourBean();
                                            groupFourBean.setCheck(false);
                                            groupFourBean.setmBle(multi);
                                            groupFourBeanList.add(groupFourBean);
                                        }
                                        groupTBean.setSubItems(groupFourBeanList);
                                    }
                                    groupTBeanList.add(groupTBean);
                                }
                                groupSBean.setSubItems(groupTBeanList);
                            }
                            groupSBeanList.add(groupSBean);
                        }
                        floorBeanList.add(bleGroupFBean);
                    }
                    return floorBeanList;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取未分组的设备
     */
    private List<MyBleBean> getNotGroupBle() {
        List<MyBleBean> myBles = new ArrayList<>();
        List<DeviceBean> list = MeshService.getInstance().API_get_list();
        if (list == null || list.size() == 0) {
            return myBles;
        }
        for (DeviceBean deviceBean : list) {
            int appId = MGDeviceUtils.getDevAppId(deviceBean);
            if (appId == APPConstant.BUTTON_SETTING || appId == APPConstant.APP_ID_INSONA_K7_LOAD) {
                List<DeviceBean.UnitInfo> unitInfoList = deviceBean.unitInfoList;
                if (unitInfoList == null) {
                    continue;
                }
                for (int i = 0; i < unitInfoList.size(); i++) {
                    DeviceBean.UnitInfo unitInfo = unitInfoList.get(i);
                    if (unitInfo.groupList == null || unitInfo.groupList.size() == 0) {
                        myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_LOOP, TextUtils.isEmpty(unitInfo.name) ? String.format("%s#%s", deviceBean.deviceName, i) : unitInfo.name, i));
                    }
                    if (unitInfo.groupList != null && unitInfo.groupList.size() == 1 && unitInfo.groupList.get(0) == 0) {
                        myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_LOOP, TextUtils.isEmpty(unitInfo.name) ? String.format("%s#%s", deviceBean.deviceName, i) : unitInfo.name, i));
                    }
                }
            } else if (appId == APPConstant.MAGE_LIGHT6) {
                if (deviceBean.unitInfoList.get(0).groupList == null || deviceBean.unitInfoList.get(0).groupList.size() == 0) {
                    myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV_LOOP, 0));
                }
                if (deviceBean.unitInfoList.get(0).groupList != null && deviceBean.unitInfoList.get(0).groupList.size() == 1 && deviceBean.unitInfoList.get(0).groupList.get(0) == 0) {
                    myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV_LOOP, 0));
                }
            } else {
                if (deviceBean.unitInfoList.get(0).groupList == null || deviceBean.unitInfoList.get(0).groupList.size() == 0) {
                    myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV, 0));
                }
                if (deviceBean.unitInfoList.get(0).groupList != null && deviceBean.unitInfoList.get(0).groupList.size() == 1 && deviceBean.unitInfoList.get(0).groupList.get(0) == 0) {
                    myBles.add(new MyBleBean(deviceBean, MyBleBean.BLE_DEV, 0));
                }
            }
        }
        return myBles;
    }

    /**
     * 获取指定房间的灯泡
     */
    private List<MyBleBean> getRoomBle(int roomId) {
        List<MyBleBean> myBles = new ArrayList<>();
        List<DeviceBean> list = MeshService.getInstance().API_get_list();
        // A null device list is treated as empty, so the room's low-power devices are still loaded
        // and returned.
        if (list == null) {
            list = new ArrayList<>();
        }
        for (DeviceBean bean : list) {
            List<DeviceBean.UnitInfo> unitInfoList = bean.unitInfoList;
            // Devices with no unit info cannot match a room and are skipped.
            if (unitInfoList == null || unitInfoList.size() == 0) {
                continue;
            }
            // For MAGE_LIGHT6 devices only unit 0's groups decide membership. For other devices,
            // each unit whose group list contains roomId adds entries. For example, a device with
            // units 0 and 2 in room 7 contributes the createBleBeanByRoom results for index 0 and
            // for index 2.
            if (MGDeviceUtils.getDevAppId(bean) == APPConstant.MAGE_LIGHT6) {
                List<Integer> groupList = unitInfoList.get(0).groupList;
                if (groupList != null && groupList.contains(roomId)) {
                    myBles.addAll(MGDeviceUtils.createBleBeanByRoom(bean, 0));
                }
            } else {
                for (int i = 0; i < unitInfoList.size(); i++) {
                    List<Integer> groupList = unitInfoList.get(i).groupList;
                    if (groupList != null && groupList.contains(roomId)) {
                        myBles.addAll(MGDeviceUtils.createBleBeanByRoom(bean, i));
                    }
                }
            }
        }
        //添加低功耗设备
        if (lowModel == null) {
            lowModel = new LowPowerModel();
        }
        // The room's low-power devices come from LowPowerModel, looked up by the current user id,
        // the mesh id and the room id.
        List<MyBleBean> lowPowerBles = lowModel.loadRoomLowPower(BaseApplication.getInstance().getUserId_2(), MeshUtils.getMeshId(), roomId);
        if (lowPowerBles != null && lowPowerBles.size() > 0) {
            myBles.addAll(lowPowerBles);
        }

        // Sorts ascending by getOrder. Collections.sort is stable, so devices with equal order
        // keep their insertion order: mesh devices in device-list and unit order, then low-power
        // devices.
        Collections.sort(myBles, (myBleBean, other) -> myBleBean.getOrder() > other.getOrder() ? 1 : (myBleBean.getOrder() < other.getOrder() ? -1 : 0));
        return myBles;
    }
}
