/*
 * Builds the BLE device lists shown to the user by combining the live mesh device list from
 * MeshService with bound groups stored through DaoUtils. getMyBleList and getMyBleListFromRoom
 * follow the same steps: expand each device into entries, keep the entries that pass a group test,
 * drop entries that are children of a stored bound group, append one entry per bound group, then
 * keep only the requested breed. getPanelList selects panel devices, labels each with room names
 * taken from mesh group names, and sorts them, and getPanelFromBleId filters its result. The
 * Observable methods do their work on a new thread and deliver results on the Android main thread.
 */
package com.calbenor.ble.mghome.model.deal;

import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.entity.BindChildBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.PanelSwitchBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyBleModel extends BaseModel {

    /**
     * 获取绑定以及单个的ble设备
     */
    public Observable<List<MyBleBean>> getMyBleList(String userId, String meshId, int breed) {
        return Observable.create((ObservableEmitter<List<MyBleBean>> emitter) -> {
            // If the mesh is not connected, the subscriber gets an error and no list.
            if (!MeshService.getInstance().API_get_connection_status()) {
                emitter.onError(new Throwable("请先连接网络"));
                return;
            }
            //获取所有的ble设备
            List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
            List<MyBleBean> listBle = new ArrayList<>();
            // A null or empty device list gives an empty list at once, so the database is never
            // queried in that case.
            if (deviceList == null || deviceList.size() == 0) {
                emitter.onNext(listBle);
                emitter.onComplete();
                return;
            }
            // One device can produce several entries because createBleBean returns a list; each
            // entry later picks its own unit through getLoopIndex.
            for (DeviceBean deviceBean : deviceList) {
                listBle.addAll(MGDeviceUtils.createBleBean(deviceBean));
            }

            // Entries are removed from this copy while listBle is being iterated, so the for-each
            // below never sees a changed list.
            List<MyBleBean> listCopyBle = new ArrayList<>();
            listCopyBle.addAll(listBle);
            //去掉不显示的
            for (MyBleBean myBleBean : listBle) {
                // The loop index must be a valid position in the device's unitInfoList.
                List<Integer> groupList = myBleBean.getDevice().unitInfoList.get(myBleBean.getLoopIndex()).groupList;
                // An entry is hidden when its unit has no groups or only group 0. For example, [0]
                // is removed, while [0, 3] and [3] are kept.
                if (groupList == null || groupList.size() == 0 || (groupList.size() == 1 && groupList.get(0) == 0)) {
                    listCopyBle.remove(myBleBean);
                }
            }
            //去掉分组的
            List<BindBleBean> bindBleList = DaoUtils.getInstance().createBindBleDaoUtils().getBindBleList(userId, meshId);
            // Without stored bound groups, the only step left is the breed filter.
            if (bindBleList == null || bindBleList.size() == 0) {
                // Walking from the end keeps the positions of elements not yet visited stable
                // while matches are removed.
                for (int i = listCopyBle.size() - 1; i >= 0; i--) {
                    MyBleBean bleBean = listCopyBle.get(i);
                    if (bleBean.getDevBreed() != breed)
                        listCopyBle.remove(bleBean);
                }
                emitter.onNext(listCopyBle);
                emitter.onComplete();
                return;
            }

            // A standalone entry whose id equals a bound child's bleId is removed so it does not
            // also appear as its own row. The break stops the for-each right after the list
            // changes, and it removes at most one entry per child.
            for (BindBleBean bindBleBean : bindBleList) {
                List<BindChildBean> listChild = bindBleBean.getListChild();
                if (listChild != null && listChild.size() != 0) {
                    for (BindChildBean bindChildBean : listChild) {
                        for (MyBleBean bleBean : listCopyBle) {
                            if (bindChildBean.getBleId().equals(bleBean.getId())) {
                                listCopyBle.remove(bleBean);
                                break;
                            }
                        }
                    }
                }
            }

            // Each bound group is added as one entry. Its children are matched by MAC address
            // against the full device list, not the filtered one. A child with no matching device
            // is left out.
            for (BindBleBean bindBleBean : bindBleList) {
                MyBleBean myBleBean = MGDeviceUtils.createBleBeanFromBindBle(bindBleBean);
                List<BindChildBean> listChild = bindBleBean.getListChild();
                // A null child list leaves the group's bound-device list unset, while an empty one
                // sets an empty list.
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
                listCopyBle.add(myBleBean);
            }
            // The breed filter runs last, so bound-group entries are filtered by breed as well.
            for (int i = listCopyBle.size() - 1; i >= 0; i--) {
                MyBleBean bleBean = listCopyBle.get(i);
                if (bleBean.getDevBreed() != breed)
                    listCopyBle.remove(bleBean);
            }
            emitter.onNext(listCopyBle);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * This follows the same steps as getMyBleList, but it keeps entries by room membership rather
     * than hiding group 0. It also does not check connection status first.
     */
    public Observable<List<MyBleBean>> getMyBleListFromRoom(String userId, String meshId, int roomId, int breed) {
        return Observable.create((ObservableEmitter<List<MyBleBean>> emitter) -> {
            //获取所有的ble设备
            List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
            List<MyBleBean> listBle = new ArrayList<>();
            if (deviceList == null || deviceList.size() == 0) {
                emitter.onNext(listBle);
                emitter.onComplete();
                return;
            }
            for (DeviceBean deviceBean : deviceList) {
                listBle.addAll(MGDeviceUtils.createBleBean(deviceBean));
            }

            // This list starts empty and only gains entries whose unit belongs to roomId.
            List<MyBleBean> listCopyBle = new ArrayList<>();
            //只保留属于该房间的
            for (MyBleBean myBleBean : listBle) {
                List<Integer> groupList = myBleBean.getDevice().unitInfoList.get(myBleBean.getLoopIndex()).groupList;
                if (groupList == null || groupList.size() == 0)
                    continue;
                for (Integer groupId : groupList) {
                    // The break adds an entry once even if it lists the room more than once. For
                    // example, groups [2, 5] with roomId 5 add the entry a single time.
                    if (groupId == roomId) {
                        listCopyBle.add(myBleBean);
                        break;
                    }
                }
            }
            List<BindBleBean> bindBleList;
            // Room 0 takes every stored bound group of the mesh, not only those tied to a room.
            if (roomId == 0) {
                bindBleList = DaoUtils.getInstance().createBindBleDaoUtils().getBindBleList(userId, meshId);
            } else {
                bindBleList = DaoUtils.getInstance().createBindBleDaoUtils().getBindDevFromRoomId(userId, meshId, roomId);
            }
            // As in getMyBleList, having no bound groups leaves only the breed filter.
            if (bindBleList == null || bindBleList.size() == 0) {
                for (int i = listCopyBle.size() - 1; i >= 0; i--) {
                    MyBleBean bleBean = listCopyBle.get(i);
                    if (bleBean.getDevBreed() != breed)
                        listCopyBle.remove(bleBean);
                }
                emitter.onNext(listCopyBle);
                emitter.onComplete();
                return;
            }

            // This removes standalone entries that belong to a bound group of this room or mesh,
            // one per child.
            for (BindBleBean bindBleBean : bindBleList) {
                List<BindChildBean> listChild = bindBleBean.getListChild();
                if (listChild != null && listChild.size() != 0) {
                    for (BindChildBean bindChildBean : listChild) {
                        for (MyBleBean bleBean : listCopyBle) {
                            if (bindChildBean.getBleId().equals(bleBean.getId())) {
                                listCopyBle.remove(bleBean);
                                break;
                            }
                        }
                    }
                }
            }

            // Each bound group is appended with its children resolved by MAC from the full device
            // list.
            for (BindBleBean bindBleBean : bindBleList) {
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
                listCopyBle.add(myBleBean);
            }
            // A backward breed filter is applied to both standalone and group entries.
            for (int i = listCopyBle.size() - 1; i >= 0; i--) {
                MyBleBean bleBean = listCopyBle.get(i);
                if (bleBean.getDevBreed() != breed)
                    listCopyBle.remove(bleBean);
            }
            emitter.onNext(listCopyBle);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 发送亮度：每隔20毫秒依次发出一个设备
     */
    public Observable<MyBleBean> sentLight(List<MyBleBean> listBle, int brightness, byte meshId) {
        // zip pairs each list element with a 20 ms interval tick, so element n is emitted about
        // (n+1)×20 ms after subscription. The stream completes once the list runs out.
        return Observable.zip(Observable.fromIterable(listBle), Observable.interval(20, TimeUnit.MILLISECONDS),
                (bleBean, aLong) -> bleBean).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 发送色温：每隔20毫秒依次发出一个设备
     */
    public Observable<MyBleBean> sentTemperature(List<MyBleBean> listBle, int temperature, byte meshId) {
        // This is paced the same way as sentLight: one element per 20 ms tick, completing after
        // the last element.
        return Observable.zip(Observable.fromIterable(listBle), Observable.interval(20, TimeUnit.MILLISECONDS),
                (bleBean, aLong) -> bleBean).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 获取面板列表
     */
    public Observable<List<MyBleBean>> getPanelList() {
        return Observable.create((ObservableEmitter<List<MyBleBean>> emitter) -> {
            // Like getMyBleList, a disconnected mesh produces an error instead of a list.
            if (!MeshService.getInstance().API_get_connection_status()) {
                emitter.onError(new Throwable("请先连接网络"));
                return;
            }
            List<DeviceBean> deviceList = MeshService.getInstance().API_get_list();
            List<MyBleBean> listPanel = new ArrayList<>();
            // A null device list is not an error; the result is then an empty panel list.
            if (deviceList != null) {
                for (DeviceBean deviceBean : deviceList) {
                    int devAppId = MGDeviceUtils.getDevAppId(deviceBean);
                    // Only devices whose app id equals one of the two panel constants become
                    // entries.
                    if (devAppId == APPConstant.APP_ID_INSONA_K7 || devAppId == APPConstant.APP_ID_INSONA_K7_LOAD) {
                        List<String> roomInfo = new ArrayList<>();
                        // The load variant gets an empty first label. For example, two units in
                        // rooms 3 and 4 give ["", name3, name4], while the other variant gives
                        // [name3, name4].
                        if (devAppId == APPConstant.APP_ID_INSONA_K7_LOAD) {
                            roomInfo.add("");
                        }
                        MyBleBean myBleBean = MGDeviceUtils.createMyBle(deviceBean);
                        List<DeviceBean.UnitInfo> unitInfoList = deviceBean.unitInfoList;
                        if (unitInfoList != null && unitInfoList.size() > 0) {
                            // Each unit contributes at most one label, from its first positive
                            // group id. Units with none, or a null group list, add nothing.
                            for (DeviceBean.UnitInfo unitInfo : unitInfoList) {
                                List<Integer> groupList = unitInfo.groupList;
                                if (groupList != null) {
                                    for (Integer integer : groupList) {
                                        if (integer > 0) {
                                            roomInfo.add(getRoomName(integer));
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        myBleBean.setRoomInfoList(roomInfo);
                        listPanel.add(myBleBean);
                    }
                }
            }
            // Panels are sorted in ascending getOrder. Collections.sort is stable, so panels with
            // equal order keep the device-list order.
            Collections.sort(listPanel, (o1, o2) -> {
                if (o1.getOrder() > o2.getOrder())
                    return 1;
                if (o1.getOrder() < o2.getOrder())
                    return -1;
                return 0;
            });
            emitter.onNext(listPanel);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<MyBleBean> getPanelFromBleId(String bleId) {
        // This picks the first panel whose id equals bleId from the sorted list.
        return getPanelList().map(panelList -> {
            if (panelList != null && panelList.size() != 0) {
                for (MyBleBean bleBean : panelList) {
                    if (bleBean.getId().equals(bleId))
                        return bleBean;
                }
            }
            return null;
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 根据roomId得到room名称
     */
    private String getRoomName(int roomId) {
        // The result stays empty when the mesh has no group names or none has this id.
        String roomName = "";
        // Names come from the mesh returned by MeshUtils.getMeshId(), not from a mesh passed by
        // the caller.
        List<GroupNameManagement.GroupNameInfo> groupList = MeshService.getInstance().groupNameManagementGet(MeshUtils.getMeshId()).groupList;
        if (groupList == null || groupList.size() == 0)
            return roomName;
        for (GroupNameManagement.GroupNameInfo groupNameInfo : groupList) {
            if (roomId == groupNameInfo.groupId) {
                roomName = groupNameInfo.name;
                break;
            }
        }
        return roomName;
    }

    /**
     * 通过ble mac地址得到面板按键名称
     * @param meshId    组织id
     * @param userId    用户id
     * @param bleAddress    mac地址
     */
    public List<PanelSwitchBean> getPanelSwitchName(String meshId, String userId, String bleAddress) {
        // This is a synchronous database read on the caller's thread, unlike the Observable
        // methods above.
        return DaoUtils.getInstance().createPanelSwitchDaoUtils().getPanelSwitch(meshId, userId, bleAddress);
    }
}
