/*
 * Manages a user's floors and their rooms through DaoUtils, and returns RxJava Observables that do
 * the work on a new thread and deliver results on the Android main thread. createFloor builds on
 * getAllFloor2, which reads the stored floors, attaches each floor's rooms and sorts the floors by
 * order; it then takes the first unused id from APPConstant.FLOOR_ID_LIST and inserts the floor.
 * The deprecated getAllFloor first reconciles the mesh network's group list with the local tables
 * and then reads the tables back. delFloorList deletes nothing if any of the given floors still
 * has rooms.
 */
package com.calbenor.ble.mghome.model.deal;

import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.Util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FloorModel extends BaseModel {

    /**
     * 创建楼层
     *
     * @param bean 楼层对象
     * @return 创建结果
     */
    public Observable<FloorBean> createFloor(final String userId, final FloorBean bean) {
        // getAllFloor2 delivers on the main thread, so observeOn(Schedulers.newThread()) moves the
        // id search and database insert off the UI thread. The last observeOn hands the saved bean
        // back to the main thread.
        return getAllFloor2(userId)
                .observeOn(Schedulers.newThread())
                .map((List<FloorBean> floorBeans) -> {
                    // A floor is rejected once the stored floor count reaches the number of
                    // available ids. An Exception thrown inside map reaches the subscriber as
                    // onError with this message.
                    if (floorBeans.size() >= APPConstant.FLOOR_ID_LIST.length) {
                        throw new Exception("已经达到最大楼层数了");
                    }
                    // The candidate ids are kept as strings so that remove below removes by value.
                    // With an Integer list, passing an int would call remove(int) and remove by
                    // position instead.
                    List<String> sLists = new ArrayList<>();
                    for (int i = 0; i < APPConstant.FLOOR_ID_LIST.length; i++) {
                        sLists.add(String.valueOf(APPConstant.FLOOR_ID_LIST[i]));
                    }
                    for (FloorBean floorBean : floorBeans) {
                        sLists.remove(String.valueOf(floorBean.getFloorId()));
                    }
                    if (sLists.size() == 0) {
                        throw new Exception("已经达到最大楼层数了");
                    }
                    // The first id left in FLOOR_ID_LIST order is used. For example, if the list
                    // holds three ids and the first and third are taken, the new floor gets the
                    // second id.
                    bean.setFloorId(Integer.parseInt(sLists.get(0)));
                    // A new floor starts unsynced. getAllFloor deletes a local floor missing from
                    // the mesh only when its isSync flag is true, so this floor survives
                    // reconciliation.
                    bean.setIsSync(false);
                    // insert returns the new row id, which is stored on the bean before the bean
                    // is emitted.
                    bean.setId(DaoUtils.getInstance().createFloorDaoUtils().insert(bean));
                    return bean;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取所有楼层
     *
     * @param userId 用户id
     * @return 所有的楼层
     */
    @Deprecated
    public Observable<List<FloorBean>> getAllFloor(final String userId) {
        // When there is no mesh connection, the emitter errors out and the lambda returns. The
        // onComplete that follows is ignored because the stream has already ended.
        return Observable.create((ObservableEmitter<List<FloorBean>> emitter) -> {
            if (!MeshService.getInstance().API_get_connection_status()) {
                emitter.onError(new Throwable("请先加入网络"));
                emitter.onComplete();
                return;
            }
            //获取到网络中所有的组
            List<GroupNameManagement.GroupNameInfo> groupList = MeshService.getInstance()
                    .groupNameManagementGet(MeshUtils.getMeshId()).groupList;
            List<FloorBean> listFloor = new ArrayList<>();
            // Each non-zero mesh group becomes a room under the floor that MeshUtils.getFloorId
            // derives from its group id. The first group seen for a floor creates that FloorBean,
            // and later groups for the same floor are appended to its room list.
            for (GroupNameManagement.GroupNameInfo groupNameInfo : groupList) {
                if (groupNameInfo.groupId == 0) {
                    continue;
                }
                int floor = MeshUtils.getFloorId(groupNameInfo.groupId);
                boolean isCreate = false;
                for (FloorBean floorBean : listFloor) {
                    if (floor == floorBean.getFloorId()) {
                        RoomBean roomBean = new RoomBean();
                        roomBean.setMeshId(MeshUtils.getMeshId());
                        roomBean.setIsOnline(true);
                        roomBean.setRoomId(groupNameInfo.groupId);
                        roomBean.setUserId(userId);
                        roomBean.setRoomName(groupNameInfo.name);
                        roomBean.setIsSync(true);
                        roomBean.setVersion(groupNameInfo.version);
                        roomBean.setFloorId(floor);
                        floorBean.getListRoom().add(roomBean);
                        isCreate = true;
                        break;
                    }
                }
                if (!isCreate) {
                    FloorBean floorBean = new FloorBean();
                    floorBean.setFloorId(floor);
                    floorBean.setMeshId(MeshUtils.getMeshId());
                    floorBean.setUserId(userId);
                    // The floor id is used directly as an index into FLOOR_NAME_LIST. An
                    // out-of-range id throws inside create, and RxJava routes that to onError.
                    floorBean.setFloorName(APPConstant.FLOOR_NAME_LIST[floor]);
                    floorBean.setIsSync(true);
                    List<RoomBean> roomBeans = new ArrayList<>();
                    RoomBean roomBean = new RoomBean();
                    roomBean.setMeshId(MeshUtils.getMeshId());
                    roomBean.setIsOnline(true);
                    roomBean.setRoomId(groupNameInfo.groupId);
                    roomBean.setUserId(userId);
                    roomBean.setRoomName(groupNameInfo.name);
                    roomBean.setVersion(groupNameInfo.version);
                    roomBean.setIsSync(true);
                    roomBean.setFloorId(floor);
                    roomBeans.add(roomBean);
                    floorBean.setListRoom(roomBeans);
                    listFloor.add(floorBean);
                }
            }
            //本地的所有楼层
            List<FloorBean> listFloorDb = DaoUtils.getInstance().createFloorDaoUtils().getAllFloor(userId);
            //现在的楼层在本地不存在, 添加到本地
            for (FloorBean floorBean : listFloor) {
                // First pass over the mesh floors. A floor that also exists locally is marked
                // synced and saved. Its mesh rooms are then matched to local rooms by room id, and
                // a local room's name is overwritten when the mesh name differs.
                boolean isAdd = false;
                for (FloorBean floorBean1 : listFloorDb) {
                    if (floorBean.getFloorId() == floorBean1.getFloorId()) {
                        isAdd = true;
                        floorBean1.setIsSync(true);    //网关已经同步了
                        DaoUtils.getInstance().createFloorDaoUtils().update(floorBean1);
                        List<RoomBean> roomBeans = floorBean.getListRoom();//现在的房间
                        List<RoomBean> roomBeans1 = DaoUtils.getInstance().createRoomDaoUtils().getRoomList(userId, floorBean1.getFloorId());//本地房间
                        for (RoomBean bean : roomBeans) {
                            boolean isCreateRoom = false;
                            for (RoomBean bean1 : roomBeans1) {
                                if (bean.getRoomId() == bean1.getRoomId()) {
                                    isCreateRoom = true;
                                    //名字变动
                                    if (!bean.getRoomName().equals(bean1.getRoomName())) {
                                        bean1.setRoomName(bean.getRoomName());
                                        bean1.setIsSync(true);//网关已经同步了
                                        DaoUtils.getInstance().createRoomDaoUtils().uploadRoom(bean1);
                                    }
                                    break;
                                }
                            }
                            //网关中的房间没有在本地出现,并且楼层id相等,将房间更新去本地
                            if (!isCreateRoom) {
                                int floorId = MeshUtils.getFloorId(bean.getRoomId());
                                if (floorId == floorBean1.getFloorId()) {
                                    // A mesh room with no local row is stored locally. Its name is
                                    // then sent as UTF-8 to the broadcast address, with the room
                                    // id cast to byte and the next group-name version for that id
                                    // cast to short.
                                    DaoUtils.getInstance().createRoomDaoUtils().createRoom(bean);
                                    MeshService.getInstance().groupNameSet(MeshService.broadcast_addr,
                                            (byte) bean.getRoomId(),
                                            (short) GroupNameManagement.getInstance().getNextGroupNameVersion((byte) bean.getRoomId()),
                                            Util.toUtf8(bean.getRoomName()),
                                            (byte) 0x02);
                                }
                            }
                        }
                        break;
                    }
                }
                // A floor that is on the mesh but not stored locally is inserted together with all
                // of the rooms collected for it.
                if (!isAdd) { //当前楼层在本地不存在
                    DaoUtils.getInstance().createFloorDaoUtils().insert(floorBean);
                    DaoUtils.getInstance().createRoomDaoUtils().insertRoomList(floorBean.getListRoom());
                }
            }

            //本地的楼层在现在存不存在
            for (FloorBean floorBean : listFloorDb) {
                // Second pass over the local floors. A local floor or room absent from the mesh is
                // deleted only if it was synced before, so unsynced local entries are kept. Rooms
                // that are present on the mesh are marked synced and saved.
                boolean isDel = true;
                for (FloorBean floorBean1 : listFloor) {
                    if (floorBean1.getFloorId() == floorBean.getFloorId()) {
                        isDel = false;
                        List<RoomBean> listRoomDb = floorBean.getListRoom();
                        List<RoomBean> listRoomUp = floorBean1.getListRoom();
                        for (RoomBean roomBeanDb : listRoomDb) {
                            boolean isDelRoom = true;
                            for (RoomBean roomBeanUp : listRoomUp) {
                                if (roomBeanDb.getRoomId() == roomBeanUp.getRoomId()) {
                                    isDelRoom = false;
                                    roomBeanDb.setIsSync(true);
                                    DaoUtils.getInstance().createRoomDaoUtils().uploadRoom(roomBeanDb);
                                    break;
                                }
                            }
                            //本地房间在网关不存在, 表示该房间已经被删除了,并且该房间已经同步过网关,直接删除
                            if (isDelRoom && roomBeanDb.getIsSync()) {
                                DaoUtils.getInstance().createRoomDaoUtils().delRoom(roomBeanDb);
                            }
                        }
                        break;
                    }
                }
                //这一楼层的所有房间都没有创建,且该楼层已经创建过了,直接删除楼层
                if (isDel && floorBean.getIsSync()) {
                    // The floor's rooms are deleted by floor id before the floor row itself is
                    // removed.
                    DaoUtils.getInstance().createRoomDaoUtils().delRoomFromFloorId(floorBean.getFloorId());
                    DaoUtils.getInstance().createFloorDaoUtils().delFloor(floorBean);
                }
            }
            // The tables are read again so that the emitted list reflects the inserts, renames and
            // deletes made above, with each floor's room list reloaded.
            listFloorDb = DaoUtils.getInstance().createFloorDaoUtils().getAllFloor(userId);
            for (FloorBean bean : listFloorDb) {
                bean.setListRoom(DaoUtils.getInstance().createRoomDaoUtils().getRoomList(userId, bean.getFloorId()));
            }
            //楼层排序
            Collections.sort(listFloorDb, (o1, o2) -> {
                if (o1.getOrder() >= o2.getOrder()) {
                    return 0;
                }
                return -1;
            });
            emitter.onNext(listFloorDb);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Reads only the local tables, so unlike getAllFloor it works without a mesh connection. Each
     * floor gets its rooms from the room table before the list is sorted by order and emitted on
     * the main thread.
     */
    public Observable<List<FloorBean>> getAllFloor2(final String userId) {
        return Observable.create((ObservableEmitter<List<FloorBean>> emitter) -> {
            //本地的所有楼层
            List<FloorBean> listFloorDb = DaoUtils.getInstance().createFloorDaoUtils().getAllFloor(userId);
            for (FloorBean floorBean : listFloorDb) {
                List<RoomBean> roomBeans = DaoUtils.getInstance().createRoomDaoUtils().getRoomList(userId, floorBean.getFloorId());
                floorBean.setListRoom(roomBeans);
            }
            //楼层排序
            Collections.sort(listFloorDb, (o1, o2) -> {
                if (o1.getOrder() >= o2.getOrder()) {
                    return 0;
                }
                return -1;
            });
            emitter.onNext(listFloorDb);
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除楼层
     *
     * @param list 楼层列表
     * @return 删除结果
     */
    public Observable<String> delFloorList(List<FloorBean> list) {
        // Every floor is checked before anything is deleted, so one floor with rooms blocks the
        // whole batch. The check uses the room lists already attached to the passed beans, not the
        // database. Any exception, including one from a null room list, goes to onError through
        // the catch.
        return Observable.<String>create(emitter -> {
            try {
                for (FloorBean floorBean : list) {
                    if (floorBean.getListRoom().size() > 0) {
                        emitter.onError(new Throwable(floorBean.getFloorName() + "存在房间，请先删除房间后再删除楼层"));
                        return;
                    }
                }
                DaoUtils.getInstance().createFloorDaoUtils().delFloorList(list);
                // The delay below holds this success message for one second. An error emitted
                // above is passed on without that delay.
                emitter.onNext("删除成功");
                emitter.onComplete();
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(e);
            }
        })
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the Observable methods, this runs synchronously on the caller's thread.
     */
    public void updateFloor(FloorBean bean) {
        DaoUtils.getInstance().createFloorDaoUtils().update(bean);
    }

}
