/*
 * Keeps scene records for the current mesh network and pushes scene membership to mesh devices.
 * Each method wraps its work in an Observable that runs on a new thread and delivers on the
 * Android main thread. Three local stores are kept together: the scene row, its child rows
 * (per-device state snapshots, linked by scene row id), and scene-room relations (linked by mesh
 * id and mesh scene id). Saving and deleting change the mesh first and then rewrite those stores.
 * Integer results use 200 for success and 201 when no free mesh scene id is left.
 */
package com.calbenor.ble.mghome.model.deal;

import android.text.TextUtils;

import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.entity.SceneBean;
import com.calbenor.ble.mghome.entity.SceneBleBean;
import com.calbenor.ble.mghome.entity.SceneRoomBean;
import com.calbenor.ble.mghome.entity.SyncSceneBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.BleUtil;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场景模块数据处理模型
 */
public class SceneModel extends BaseModel {
    public SceneModel() {
    }

    /**
     * 同步场景
     */
    public Observable<Integer> onSyncMeshScene(List<Integer> sceneIds, List<SyncSceneBean> syncSceneList, String userId) {
        // Rebuilds every local scene of the current mesh from the scene ids found on the network
        // and each device's scene list. All scenes for the mesh id are cleared first, so running
        // it twice leaves no duplicates. If the stored mesh id is not an integer, parseInt throws
        // and Observable.create passes the error to onError.
        return Observable.<Integer>create(emitter -> {
            //要同步的MeshId
            int meshId = Integer.parseInt(MySPUtils.getLastMeshId());
            //先依据MeshId清空库中所有场景
            DaoUtils.getInstance().createSceneDaoUtils().clearMeshIdScene(meshId);
            //存入待同步场景
            for (int i = 0; i < sceneIds.size(); i++) {
                int meshSceneId = sceneIds.get(i);
                SceneBean sceneBean = new SceneBean();
                sceneBean.setMeshId(meshId);
                // Synced scenes get a generated name and an order equal to their mesh scene id,
                // e.g. id 3 gives "场景模式--3" with order 3, so getSceneList lists them by id.
                sceneBean.setSceneName("场景模式--" + meshSceneId);
                sceneBean.setUserId(userId);
                sceneBean.setSceneType(0);
                sceneBean.setMeshSceneId(meshSceneId);
                sceneBean.setOrder(meshSceneId);
                // The returned row id is the key that the child rows below are linked to.
                Long sceneId = DaoUtils.getInstance().createSceneDaoUtils().createScene(sceneBean);
                //存入场景放所指向的设备
                List<SceneBleBean> sceneBleBeans = new ArrayList<>();
                for (SyncSceneBean syncScene : syncSceneList) {
                    //循环遍历每个设备的场景信息，看是否包含待同步场景
                    if (syncScene.getSceneList().contains(meshSceneId)) {
                        //如果包含，则存入设备信息
                        int appId = syncScene.getDev().appId & 0xFFFF;
                        MyBleBean bleBean;
                        // These two device types are built per unit index, so each loop of a
                        // multi-loop device becomes its own child entry.
                        if (appId == APPConstant.MAGE_LIGHT6 || appId == APPConstant.APP_ID_INSONA_K7_LOAD) {
                            bleBean = MGDeviceUtils.createLoopMyBle(syncScene.getDev(), syncScene.getUnitIndex());
                        } else {
                            bleBean = MGDeviceUtils.createMyBle(syncScene.getDev());
                        }
                        SceneBleBean sceneBleBean = new SceneBleBean();
                        sceneBleBean.setBleName(MGDeviceUtils.getMyBleName(bleBean));
                        sceneBleBean.setSBleId(bleBean.getId());
                        sceneBleBean.setSBleMac(bleBean.getDevice().btAddrStr);
                        sceneBleBean.setDevAppId(MGDeviceUtils.getDevAppId(bleBean.getDevice()));
                        sceneBleBean.setUnitIndex(bleBean.getLoopIndex());
                        sceneBleBean.setBleType(bleBean.getBleType());
                        sceneBleBean.setIsOpen(MGDeviceUtils.getMyBleOnOff(bleBean));
                        // The captured state depends on the device app id: the button and K7 load
                        // types keep only on/off; curtains store their lightness reading as open
                        // percent; MAGE_LIGHT6 stores lightness; every other type stores lightness
                        // and temperature.
                        switch (MGDeviceUtils.getDevAppId(bleBean.getDevice())) {
                            case APPConstant.BUTTON_SETTING:
                            case APPConstant.APP_ID_INSONA_K7_LOAD:
                                //仅记录开关状态
                                break;
                            case APPConstant.INSONA_CURTAIN:
                            case APPConstant.INSONA_CURTAIN2:
                                sceneBleBean.setOpenPercent(MGDeviceUtils.getDeviceLightness(bleBean, bleBean.getLoopIndex()));
                                break;
                            case APPConstant.MAGE_LIGHT6:
                                sceneBleBean.setLightness(MGDeviceUtils.getDeviceLightness(bleBean, bleBean.getLoopIndex()));
                                break;
                            default:
                                sceneBleBean.setLightness(MGDeviceUtils.getDeviceLightness(bleBean, bleBean.getLoopIndex()));
                                sceneBleBean.setTemperature(MGDeviceUtils.getDeviceTemperature(bleBean, bleBean.getLoopIndex()));
                                break;
                        }
                        sceneBleBean.setSceneId(sceneId);
                        sceneBleBean.setMeshSceneId(meshSceneId);
                        sceneBleBeans.add(sceneBleBean);
                    }
                }
                // One batch insert per scene; a scene that no device reports still gets its row,
                // with an empty child list.
                DaoUtils.getInstance().createSceneChildDaoUtils().addSceneChild(sceneBleBeans);
            }
            emitter.onNext(200);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 请求SceneBean列表
     */
    public Observable<List<SceneBean>> getSceneList(String userId) {
        // Emits an error when no mesh id has been stored, before parseInt could fail on an empty
        // string.
        return Observable.<List<SceneBean>>create(emitter -> {
            if (TextUtils.isEmpty(MySPUtils.getLastMeshId())) {
                emitter.onError(new Throwable("请先连接网络"));
                return;
            }
            int meshId = Integer.parseInt(MySPUtils.getLastMeshId());
            List<SceneBean> list = DaoUtils.getInstance().createSceneDaoUtils().getSceneList(userId, meshId);
            for (SceneBean sceneBean : list) {
                // Room relations hold the mesh id as hex text, so the int id is converted before
                // lookup; getSceneFromRoom performs the reverse conversion.
                String meshIdStr = Util.byte2HexStr(BleUtil.int2byte(sceneBean.getMeshId()));
                List<SceneRoomBean> sceneRoomBeans = DaoUtils.getInstance().createSceneRoomDaoUtils().getSceneInRoom(meshIdStr, sceneBean.getUserId(), sceneBean.getMeshSceneId());
                if (sceneRoomBeans != null && sceneRoomBeans.size() > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (SceneRoomBean scene : sceneRoomBeans) {
                        builder.append(scene.getRoomName()).append("、");
                    }
                    // The separator is one character, so dropping the last character removes the
                    // trailing one: rooms A and B give "A、B、" and then "A、B". Scenes with no room
                    // show "***".
                    sceneBean.setRoomInfo(builder.toString().substring(0, builder.length() - 1));
                } else {
                    sceneBean.setRoomInfo("***");
                }
            }
            // Sorted ascending by order; with synced scenes that is the mesh scene id.
            Collections.sort(list, (o1, o2) -> Integer.compare(o1.getOrder(), o2.getOrder()));
            emitter.onNext(list);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取场景信息
     */
    public Observable<SceneBean> getSceneInfo(Long id) {
        // Emits the DAO result directly; with RxJava 2 a null item is not delivered and
        // subscribers receive a NullPointerException through onError instead.
        return Observable.create((ObservableEmitter<SceneBean> emitter) -> {
            SceneBean sceneBean = DaoUtils.getInstance().createSceneDaoUtils().getSceneInfo(id);
            emitter.onNext(sceneBean);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 将SceneChild中的设备信息转成MyBleBean
     */
    public Observable<List<MyBleBean>> sceneChildChangeMyBle(List<SceneBleBean> list) {
        // Returns an empty list when the input is empty, the mesh is not connected, or the mesh
        // reports no devices.
        return Observable.<List<MyBleBean>>create(emitter -> {
            if (list == null || list.size() == 0 || !MeshService.getInstance().API_get_connection_status()) {
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
                return;
            }
            List<DeviceBean> deviceBeans = MeshService.getInstance().API_get_list();
            if (deviceBeans == null || deviceBeans.size() == 0) {
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
                return;
            }
            List<MyBleBean> myBleBeans = new ArrayList<>();
            // Matches each stored child to a live device by MAC address. The first match wins,
            // children with no live device are dropped, and the output follows the child list
            // order.
            for (SceneBleBean child : list) {
                for (DeviceBean bean : deviceBeans) {
                    if (child.getSBleMac().equals(bean.btAddrStr)) {
                        // The stored type and unit index are reused so a loop of a multi-loop
                        // device keeps its loop.
                        myBleBeans.add(new MyBleBean(bean, child.getBleType(), child.getUnitIndex()));
                        break;
                    }
                }
            }
            emitter.onNext(myBleBeans);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 保存场景到Mesh网络
     */
    public Observable<Integer> onSaveSceneInMesh(SceneBean sceneBean, List<MyBleBean> list, List<SceneBleBean> child, List<RoomBean> rooms) {
        // A scene with a null id is new; one with an id is being edited. The mesh must be
        // connected, otherwise an error is emitted and nothing is written.
        return Observable.create((ObservableEmitter<Integer> emitter) -> {
            if (!MeshService.getInstance().API_get_connection_status()) {
                emitter.onError(new Throwable("请先连接网络"));
                return;
            }
            int meshSceneId;
            Long sceneId;
            if (sceneBean.getId() != null) {
                // For an edited scene, the old scene id is deleted by broadcast before members are
                // re-added, so devices removed from the scene stop holding it.
                MeshService.getInstance().sceneDel(MeshService.broadcast_addr, -1, (byte) sceneBean.getMeshSceneId(), (byte) 0x02);
            }
            if (sceneBean.getId() == null) {
                int meshId = Integer.parseInt(MySPUtils.getLastMeshId());
                List<SceneBean> sceneBeans = DaoUtils.getInstance().createSceneDaoUtils().getSceneList(sceneBean.getUserId(), meshId);
                List<String> meshSceneIds = new ArrayList<>();
                // The 256 candidate ids are strings so that remove matches by value rather than by
                // list position.
                for (int i = 0; i < 256; i++) {
                    meshSceneIds.add(String.valueOf(i));
                }
                for (SceneBean bean : sceneBeans) {
                    meshSceneIds.remove(String.valueOf(bean.getMeshSceneId()));
                }
                if (meshSceneIds.size() == 0) {
                    emitter.onNext(201);
                    emitter.onComplete();
                    return;
                }
                // Takes the lowest free id: with existing ids 0, 1 and 3, the new scene gets 2.
                // When all 256 are used, 201 is emitted and nothing is created.
                meshSceneId = Integer.parseInt(meshSceneIds.get(0));
                sceneBean.setMeshSceneId(meshSceneId);
                sceneId = DaoUtils.getInstance().createSceneDaoUtils().createScene(sceneBean);
            } else {
                // An edited scene drops its old child rows here; the caller's child list replaces
                // them below.
                DaoUtils.getInstance().createSceneChildDaoUtils().delAllFromSceneId(sceneBean.getId());
                DaoUtils.getInstance().createSceneDaoUtils().updateSceneBean(sceneBean);
                meshSceneId = sceneBean.getMeshSceneId();
                sceneId = sceneBean.getId();
            }
            for (MyBleBean bleBean : list) {
                // The byte cast keeps the low 8 bits, so ids 128 to 255 are sent as negative bytes
                // with the same bit pattern. The 200 ms pause spaces the commands, so ten devices
                // take about two seconds.
                MeshService.getInstance().sceneAdd(bleBean.getDevice().vAddr, bleBean.getLoopIndex(), (byte) meshSceneId, (byte) 0X01);
                Thread.sleep(200);
            }
            // The caller's children receive their scene ids only here, because a new scene's row
            // id and mesh scene id exist only after the steps above.
            for (SceneBleBean bleBean : child) {
                bleBean.setMeshSceneId(meshSceneId);
                bleBean.setSceneId(sceneId);
            }
            DaoUtils.getInstance().createSceneChildDaoUtils().addAllChild(child);
            // Old room relations for this mesh scene id are removed before the new ones are
            // inserted, so saving again does not duplicate them.
            DaoUtils.getInstance().createSceneRoomDaoUtils().delRelationFromSceneId(MeshUtils.getMeshId(), meshSceneId);
            List<SceneRoomBean> sceneRoomBeans = new ArrayList<>();
            for (RoomBean roomBean : rooms) {
                SceneRoomBean sceneRoomBean = new SceneRoomBean();
                sceneRoomBean.setFloorId(roomBean.getFloorId());
                sceneRoomBean.setMeshId(roomBean.getMeshId());
                sceneRoomBean.setSceneMeshId(meshSceneId);
                sceneRoomBean.setRoomMeshId(roomBean.getRoomId());
                sceneRoomBean.setUserId(sceneBean.getUserId());
                sceneRoomBean.setRoomName(roomBean.getRoomName());
                sceneRoomBeans.add(sceneRoomBean);
            }
            DaoUtils.getInstance().createSceneRoomDaoUtils().addSceneAndRoomRelation(sceneRoomBeans);
            emitter.onNext(200);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取场景对应所有的房间
     */
    public Observable<Map<String, List<String>>> getSceneRoom(String meshId, String userId, int meshSceneId) {
        // Groups room ids by floor id. For example, relations (floor 1, room 5), (floor 1, room 6)
        // and (floor 2, room 9) give {"1": ["5", "6"], "2": ["9"]}. An empty map is emitted when
        // there are none.
        return Observable.<Map<String, List<String>>>create(emitter -> {
            Map<String, List<String>> map = new HashMap<>();
            List<SceneRoomBean> list = DaoUtils.getInstance().createSceneRoomDaoUtils().getSceneInRoom(meshId, userId, meshSceneId);
            if (list == null || list.size() == 0) {
                emitter.onNext(map);
                emitter.onComplete();
                return;
            }
            for (SceneRoomBean bean : list) {
                String keyId = String.valueOf(bean.getFloorId());
                List<String> value = map.get(keyId);
                if (value == null) {
                    value = new ArrayList<>();
                }
                value.add(String.valueOf(bean.getRoomMeshId()));
                map.put(keyId, value);
            }
            emitter.onNext(map);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除一个场景
     */
    public Observable<Integer> onDelScene(SceneBean scene) {
        // The broadcast delete is sent only for a scene that has a row id. The local scene, its
        // children and its room relations are removed in every case, without checking the
        // connection.
        return Observable.<Integer>create(emitter -> {
            if (scene.getId() != null) {
                //存在网络里的场景
                MeshService.getInstance().sceneDel(MeshService.broadcast_addr, -1, (byte) scene.getMeshSceneId(), (byte) 0x02);
            }
            DaoUtils.getInstance().createSceneDaoUtils().delScene(scene);
            DaoUtils.getInstance().createSceneChildDaoUtils().delAllFromSceneId(scene.getId());
            DaoUtils.getInstance().createSceneRoomDaoUtils().delRelationFromSceneId(MeshUtils.getMeshId(), scene.getMeshSceneId());
            emitter.onNext(200);
            emitter.onComplete();

        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取房间内的场景
     */
    public Observable<List<SceneBean>> getSceneFromRoom(String userId, RoomBean room) {
        return Observable.<List<SceneBean>>create(emitter -> {
            // Finds the scenes linked to one room: relations for that room are looked up, and each
            // is resolved to its scene row.
            List<SceneRoomBean> sceneRoomBeans = DaoUtils.getInstance().createSceneRoomDaoUtils().getSceneRoomFromRoom(room.getMeshId(), userId, room.getRoomId());
            if (sceneRoomBeans == null || sceneRoomBeans.size() == 0) {
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
                return;
            }
            List<SceneBean> sceneBeans = new ArrayList<>();
            for (SceneRoomBean bean : sceneRoomBeans) {
                // Turns the hex mesh id text back into the int used by the scene table.
                int meshId = BleUtil.byte2int(Util.hexStringToBytes(bean.getMeshId()));
                SceneBean scene = DaoUtils.getInstance().createSceneDaoUtils().getSceneFromMeshSceneId(meshId, bean.getSceneMeshId());
                // Relations whose scene row no longer exists are skipped.
                if (scene == null) {
                    continue;
                }
                // Room info is set to this room's name only, even if the scene is linked to other
                // rooms as well.
                scene.setRoomInfo(room.getRoomName());
                sceneBeans.add(scene);
            }
            Collections.sort(sceneBeans, (o1, o2) -> Integer.compare(o1.getOrder(), o2.getOrder()));
            emitter.onNext(sceneBeans);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}
