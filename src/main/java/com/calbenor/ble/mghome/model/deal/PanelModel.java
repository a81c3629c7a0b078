/*
 * Supplies data for setting up panel switch keys. It reads and saves per-key PanelSwitchBean
 * records, wraps a room's devices or scenes as K7SwitchTargetBean items tagged with a button type,
 * and builds a floor, room and device-or-scene tree for a chooser list. The tree starts from the
 * floors loaded by floorModel.getAllFloor2. Each room then gets children either from the live
 * MeshService device list (through getRoomBle) plus stored bound groups, or from stored scene-room
 * links and their scenes. The switch-info methods run synchronously, while the Observable methods
 * work on a new thread and deliver on the main thread.
 */
package com.calbenor.ble.mghome.model.deal;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.entity.BindChildBean;
import com.calbenor.ble.mghome.entity.BleGroupFBean;
import com.calbenor.ble.mghome.entity.BleGroupFourBean;
import com.calbenor.ble.mghome.entity.BleGroupSBean;
import com.calbenor.ble.mghome.entity.BleGroupTBean;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.K7SwitchTargetBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SceneRoomBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.ui.popup.PopSwitchType;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PanelModel extends BaseModel {

    /**
     * Created on the first call to getCanChooseBleInfo and reused on later calls.
     */
    private FloorModel floorModel;
    /**
     * Looks up the stored record for one key, selected by keyValue, of the panel at bleAddress.
     */
    public PanelSwitchBean getPanelSwitchInfo(String userId, String meshId, String bleAddress, int keyValue) {
        return DaoUtils.getInstance().createPanelSwitchDaoUtils().getPanelSwitchInfo(userId, meshId, bleAddress, keyValue);
    }

    public PanelSwitchBean onUpdateSwitchInfo(PanelSwitchBean switchBean) {
        // A null id means the record is not stored yet, so it is inserted and given the id
        // returned by the insert. Otherwise the existing row is updated. The same object is
        // returned either way.
        if (switchBean.getId() == null) {
            switchBean.setId(DaoUtils.getInstance().createPanelSwitchDaoUtils().onAddSwitch(switchBean));
        }else {
            DaoUtils.getInstance().createPanelSwitchDaoUtils().onUpdateSwitch(switchBean);
        }
        return switchBean;
    }
    public Observable<List<K7SwitchTargetBean>> getBleK7Target(int sightId, int type) {
        // A new RoomModel is used on each call, with sightId passed as the room. Every device gets
        // the same button type, and a null or empty device list gives an empty list.
        return new RoomModel().getRoomBleListFromRoom(sightId).map(myBleBeans -> {
                    List<K7SwitchTargetBean> list = new ArrayList<>();
                    if (myBleBeans != null && myBleBeans.size() > 0) {
                        for (MyBleBean myBleBean : myBleBeans) {
                            K7SwitchTargetBean k7SwitchTargetBean = new K7SwitchTargetBean();
                            k7SwitchTargetBean.setBtnType(type);
                            k7SwitchTargetBean.setBle(myBleBean);
                            list.add(k7SwitchTargetBean);
                        }
                        return list;
                    }
                    return list;
                }
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<K7SwitchTargetBean>> getSceneK7Target(String userId, RoomBean roomBean, int type) {
        // Each scene of the room is wrapped with the given button type. A null or empty scene list
        // gives an empty list, not null.
        return new SceneModel().getSceneFromRoom(userId, roomBean).map(mScenes -> {
                    List<K7SwitchTargetBean> list = new ArrayList<>();
                    if (mScenes != null && mScenes.size() > 0) {
                        for (SceneBean sceneBean : mScenes) {
                            K7SwitchTargetBean k7SwitchTargetBean = new K7SwitchTargetBean();
                            k7SwitchTargetBean.setBtnType(type);
                            k7SwitchTargetBean.setScene(sceneBean);
                            list.add(k7SwitchTargetBean);
                        }
                        return list;
                    }
                    return list;
                }
        ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<MultiItemEntity>> getCanChooseBleInfo(String userId, int sightType) {
        if (floorModel == null)
            floorModel = new FloorModel();
        // The connection check runs inside map, so a disconnected mesh surfaces as an error only
        // after the floors have loaded. TYPE_DEVICE attaches devices and TYPE_SCENE attaches
        // scenes; any other value leaves rooms without children.
        return floorModel.getAllFloor2(userId).map(list -> {
            if (!MeshService.getInstance().API_get_connection_status()) {
                throw new Exception("请先加入网络");
            }
            List<MultiItemEntity> fList = new ArrayList<>();
            // A null or empty floor list gives an empty tree.
            if (list == null || list.size() == 0)
                return fList;
            for (FloorBean floorBean : list) {
                // Every floor node is added, even one without rooms. listS is attached before it
                // is filled, so the rooms added later appear under the floor.
                BleGroupFBean fBean = new BleGroupFBean();
                fBean.setIsFloor(true);
                fBean.setFloor(floorBean);
                List<BleGroupSBean> listS = new ArrayList<>();
                fBean.setSubItems(listS);
                List<RoomBean> listRoom = floorBean.getListRoom();
                if (listRoom == null || listRoom.size() == 0) {
                    fList.add(fBean);
                    continue;
                }
                for (RoomBean roomBean : listRoom) {
                    BleGroupSBean gSBean = new BleGroupSBean();
                    gSBean.setBle(false);
                    gSBean.setRoom(roomBean);
                    // Device children come from the live mesh list. If the room has no devices,
                    // the bound-group lookup below is skipped as well, and the room is left
                    // without children.
                    if (sightType == PopSwitchType.TYPE_DEVICE) {
                        List<MyBleBean> roomBle = getRoomBle(roomBean.getRoomId());
                        if (roomBle.size() > 0) {
                            List<BleGroupTBean> listT = new ArrayList<>();
                            for (MyBleBean myBleBean : roomBle) {
                                // Devices with the K7 panel app id are not offered as targets.
                                if (MGDeviceUtils.getDevAppId(myBleBean.getDevice()) == APPConstant.APP_ID_INSONA_K7)
                                    continue;
                                BleGroupTBean tBean = new BleGroupTBean();
                                tBean.setmBle(myBleBean);
                                // A loop device gets one unchecked fourth-level node for each
                                // entry createLoopMyBle returns.
                                if (myBleBean.getBleType() == MyBleBean.BLE_DEV_LOOP) {
                                    List<BleGroupFourBean> listFour = new ArrayList<>();
                                    List<MyBleBean> loopMyBle = MGDeviceUtils.createLoopMyBle(myBleBean.getDevice());
                                    for (MyBleBean loopBle : loopMyBle) {
                                        BleGroupFourBean groupFourBean = new BleGroupFourBean();
                                        groupFourBean.setCheck(false);
                                        groupFourBean.setmBle(loopBle);
                                        listFour.add(groupFourBean);
                                    }
                                    tBean.setSubItems(listFour);
                                }
                                listT.add(tBean);
                            }
                            //获取分组的ble设备
                            List<BindBleBean> listBind = DaoUtils.getInstance().createBindBleDaoUtils().getBindDevFromRoomId(userId, roomBean.getMeshId(), roomBean.getRoomId());
                            // Bound groups are looked up by the user id and the room's mesh id.
                            if (listBind != null && listBind.size() > 0) {
                                // Tree entries whose id matches a bound child's bleId are removed,
                                // so they appear only inside their group. The break ends the
                                // for-each right after the list changes.
                                for (BindBleBean bindBleBean : listBind) {
                                    List<BindChildBean> listChild = bindBleBean.getListChild();
                                    if (listChild != null && listChild.size() != 0) {
                                        for (BindChildBean bindChildBean : listChild) {
                                            for (BleGroupTBean bleGroupTBean : listT) {
                                                if (bindChildBean.getBleId().equals(bleGroupTBean.getmBle().getId())) {//该设备为分组的设备
                                                    listT.remove(bleGroupTBean);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                //把分组的设备加入数据源
                                List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
                                // Bound groups are appended after the plain devices, with children
                                // matched by MAC against a fresh device list. Children without a
                                // matching device are left out.
                                for (BindBleBean bindBleBean : listBind) {
                                    MyBleBean myBleBean = MGDeviceUtils.createBleBeanFromBindBle(bindBleBean);
                                    List<BindChildBean> listChild = bindBleBean.getListChild();
                                    if (listChild != null) {
                                        List<MyBleBean> childList = new ArrayList<>();
                                        for (BindChildBean bindChildBean : listChild) {
                                            for (DeviceBean deviceBean : deviceList) {
                                                if (bindChildBean.getBleMac().equals(deviceBean.btAddrStr)) {
                                                    childList.add(MGDeviceUtils.createBleBeanFromBindChild(bindChildBean, deviceBean));
                                                    break;
                                                }
                                            }
                                        }
                                        myBleBean.getBindDev().setListBle(childList);
                                    }
                                    BleGroupTBean tBean = new BleGroupTBean();
                                    tBean.setmBle(myBleBean);
                                    listT.add(tBean);
                                }
                            }
                            gSBean.setSubItems(listT);

                        }
                    }
                    if (sightType == PopSwitchType.TYPE_SCENE) {
                        // Scene links are stored per mesh, user and room.
                        List<SceneRoomBean> sceneBean = DaoUtils.getInstance().createSceneRoomDaoUtils().getSceneRoomFromRoom(roomBean.getMeshId(), userId, roomBean.getRoomId());
                        if (sceneBean != null && sceneBean.size() > 0) {
                            List<BleGroupTBean> listT = new ArrayList<>();
                            for (SceneRoomBean sceneRoomBean : sceneBean) {
                                BleGroupTBean tBean = new BleGroupTBean();
                                // The link's mesh id is a hex string turned into an int table id.
                                // Together with the scene's mesh id, it finds the stored scene.
                                int tableId = BleUtil.byte2int(Util.hexStringToBytes(sceneRoomBean.getMeshId()));
                                SceneBean scene = DaoUtils.getInstance().createSceneDaoUtils().getSceneFromMeshSceneId(tableId, sceneRoomBean.getSceneMeshId());
                                // Links whose scene is no longer stored are skipped. If every link
                                // is skipped, the room still gets an empty child list.
                                if (scene == null) {
                                    continue;
                                }
                                // The room name is written onto the scene object itself before it
                                // is added.
                                scene.setRoomInfo(roomBean.getRoomName());
                                tBean.setmScene(scene);
                                listT.add(tBean);
                            }
                            // Scenes are ordered by ascending getOrder. Because the sort is
                            // stable, equal orders keep the stored link order.
                            Collections.sort(listT, (o1, o2) -> {
                                if (o1.getmScene().getOrder() > o2.getmScene().getOrder())
                                    return 1;
                                if (o1.getmScene().getOrder() < o2.getmScene().getOrder())
                                    return -1;
                                return 0;
                            });
                            gSBean.setSubItems(listT);
                        }
                    }
                    // The room node is added whatever its children turned out to be.
                    listS.add(gSBean);
                }
                fList.add(fBean);
            }
            return fList;
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 根据房间Id得到Ble
     */
    private List<MyBleBean> getRoomBle(int roomId) {
        List<MyBleBean> listBle = new ArrayList<>();
        List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
        // The device list from API_get_list is iterated directly. Devices with no units are
        // skipped.
        for (DeviceBean deviceBean : deviceList) {
            List<DeviceBean.UnitInfo> unitInfoList = deviceBean.unitInfoList;
            if (unitInfoList == null || unitInfoList.size() == 0)
                continue;
            int devAppId = MGDeviceUtils.getDevAppId(deviceBean);
            // For MAGE_LIGHT6 devices only unit 0 is checked, and at most one index-0 entry is
            // built. For other devices, each unit whose groups contain the room is checked
            // separately.
            if (devAppId == APPConstant.MAGE_LIGHT6) {
                DeviceBean.UnitInfo unitInfo = unitInfoList.get(0);
                List<Integer> groupList = unitInfo.groupList;
                if (groupList.contains(roomId)) {
                    listBle.addAll(MGDeviceUtils.createBleBeanByRoom(deviceBean, 0));
                }
            } else {
                // For example, three units with room 5 in units 0 and 2 call createBleBeanByRoom
                // with indexes 0 and 2.
                for (int i = 0; i < unitInfoList.size(); i++) {
                    DeviceBean.UnitInfo unitInfo = unitInfoList.get(i);
                    List<Integer> groupList = unitInfo.groupList;
                    if (groupList.contains(roomId)) {
                        listBle.addAll(MGDeviceUtils.createBleBeanByRoom(deviceBean, i));
                    }
                }
            }

        }
        // The room's entries are returned in ascending getOrder, and equal orders keep device-list
        // order.
        Collections.sort(listBle, (o1, o2) -> {
            if (o1.getOrder() > o2.getOrder())
                return 1;
            if (o1.getOrder() < o2.getOrder())
                return -1;
            return 0;
        });
        return listBle;
    }
}
