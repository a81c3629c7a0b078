/*
 * Keeps the app's room records in the local database in step with named groups on the connected
 * BLE mesh, and manages which device units belong to which room. A RoomBean's room id is used
 * directly as the mesh group address. Device units are found by checking each unit's group list
 * for that id. onCreateGroup2 allocates ids in blocks of four (id, id+1, id+2, id+3), which
 * onBleMoveToRoom2 and onBleRemoveFromRoom add and remove together. The list and move methods read
 * the MeshService singleton's device list and the DaoUtils room tables, and every method that
 * returns an Observable does its work on a new thread and delivers on the Android main thread.
 */
package com.calbenor.ble.mghome.model.deal;

import com.calbenor.ble.mghome.base.BaseApplication;
import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.FloorBean;
import com.calbenor.ble.mghome.entity.LowPowerBleBean;
import com.calbenor.ble.mghome.entity.MoveBleBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
import com.calbenor.ble.mghome.entity.RoomBean;
import com.calbenor.ble.mghome.model.db.daoutils.DaoUtils;
import com.calbenor.ble.mghome.utils.MGDeviceUtils;
import com.calbenor.ble.mghome.utils.MeshUtils;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement;
import com.ralrirex.connectedmesh.lib.util.Util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RoomModel extends BaseModel {
    /**
     * Shared by every call to getGroupBleCount, which uses it to add the low-power devices stored
     * locally for a room to the count taken from the mesh device list.
     */
    private LowPowerModel lowModel = new LowPowerModel();

    /**
     * 查询当前用户与MESH_ID下的房间列表
     */
    @Deprecated
    public Observable<List<RoomBean>> getNotFloorRoomList(String userId) {
        // Imports mesh group names as rooms. The user's stored rooms are loaded first, and only
        // when the mesh is connected are the current mesh's group names fetched and compared by
        // id. Each group with no stored room of the same id is inserted with floor id -1 and
        // marked online; nothing is renamed or deleted here.
        return Observable.<List<RoomBean>>create(emitter -> {
            try {
                List<RoomBean> roomBeans = DaoUtils.getInstance().createRoomDaoUtils().getAllRoomList(userId);
                if (MeshService.getInstance().API_get_connection_status()) {
                    //获取当前连接的Mesh,创建对应的room

                    String meshId = MeshUtils.getMeshId();
                    List<GroupNameManagement.GroupNameInfo> groupNameInfos = MeshService.getInstance().groupNameManagementGet(meshId).groupList;
                    for (RoomBean roomBean : roomBeans) {
                        for (GroupNameManagement.GroupNameInfo groupNameInfo : groupNameInfos) {
                            if (roomBean.getRoomId() == groupNameInfo.groupId) {
                                break;
                            }
                        }
                    }

                    //创建新房间
                    for (GroupNameManagement.GroupNameInfo groupNameInfo : groupNameInfos) {
                        // Set when a stored room already carries this group's id; matching is by
                        // id alone, so a group whose name differs from the stored room's still
                        // counts as existing.
                        boolean isCrate = false;
                        for (RoomBean roomBean : roomBeans) {
                            if (groupNameInfo.groupId == roomBean.getRoomId()) {
                                isCrate = true;
                                break;
                            }
                        }
                        if (!isCrate) {
                            RoomBean roomBean = new RoomBean();
                            roomBean.setRoomName(groupNameInfo.name);
                            roomBean.setRoomId(groupNameInfo.groupId);
                            roomBean.setUserId(userId);
                            roomBean.setVersion(groupNameInfo.version);
                            roomBean.setFloorId(-1);
                            roomBean.setIsOnline(true);
                            roomBean.setMeshId(MeshUtils.getMeshId());
                            DaoUtils.getInstance().createRoomDaoUtils().createRoom(roomBean);
                        }
                    }
                    // The emitted list is a fresh getNotFloorRoomList query run after the inserts,
                    // not the roomBeans list read at the start.
                    emitter.onNext(DaoUtils.getInstance().createRoomDaoUtils().getNotFloorRoomList());
                    emitter.onComplete();
                } else {
                    // Without a connection the stored rooms are still delivered through onNext
                    // before the error, so a subscriber that handles both gets the local data.
                    emitter.onNext(roomBeans);
                    emitter.onError(new Throwable("请连接网络，才能同步数据"));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Any failure inside the block, including database errors, reaches the subscriber
                // as onError instead of escaping the emitter.
                emitter.onError(throwable);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询当前用户与MESH_ID下的房间列表
     */
    public Observable<List<RoomBean>> getNotFloorRoomList2(String userId) {
        // Same import as getNotFloorRoomList, but a group only becomes a room when
        // MGDeviceUtils.groupIsRoom accepts its id, and new rooms get floor id 0 instead of -1.
        // Groups that already have a stored room are skipped before that check, so existing rows
        // are left as they are.
        return Observable.<List<RoomBean>>create(emitter -> {
            try {
                List<RoomBean> roomBeans = DaoUtils.getInstance().createRoomDaoUtils().getAllRoomList(userId);
                if (MeshService.getInstance().API_get_connection_status()) {
                    //获取当前连接的Mesh,创建对应的room
                    String meshId = MeshUtils.getMeshId();
                    List<GroupNameManagement.GroupNameInfo> groupNameInfos = MeshService.getInstance().groupNameManagementGet(meshId).groupList;

                    //创建新房间

                    for (GroupNameManagement.GroupNameInfo groupNameInfo : groupNameInfos) {
                        boolean isCrate = false;
                        for (RoomBean roomBean : roomBeans) {

                            if (groupNameInfo.groupId == roomBean.getRoomId()) {
                                isCrate = true;
                                break;
                            }
                        }
                        if (isCrate) {
                            continue;
                        }
                        //只同步房间组
                        if (!MGDeviceUtils.groupIsRoom(groupNameInfo.groupId)) {
                            continue;
                        }
                        RoomBean roomBean = new RoomBean();
                        roomBean.setRoomName(groupNameInfo.name);
                        roomBean.setRoomId(groupNameInfo.groupId);
                        roomBean.setUserId(userId);
                        roomBean.setVersion(groupNameInfo.version);
                        roomBean.setFloorId(0);
                        roomBean.setIsOnline(true);
                        roomBean.setMeshId(MeshUtils.getMeshId());
                        DaoUtils.getInstance().createRoomDaoUtils().createRoom(roomBean);
                    }

                    emitter.onNext(DaoUtils.getInstance().createRoomDaoUtils().getNotFloorRoomList());
                    emitter.onComplete();
                } else {
                    emitter.onNext(roomBeans);
                    emitter.onError(new Throwable("请连接MESH，才能同步数据"));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                emitter.onError(throwable);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    @Deprecated
    public Observable<List<RoomBean>> getRoomList(String userId, int floorId) {
        // Two-way sync for one floor. With a connection, stored rooms matching a mesh group are
        // marked synced and take the mesh name, unmatched groups whose floor from
        // MeshUtils.getFloorId equals floorId become new synced rooms, and synced rooms whose id
        // no longer appears among the groups are deleted. The floor is then re-read, each room
        // gets its device count, and the list is sorted by order. Without a connection only the
        // first query's rows are emitted, followed by an error.
        return Observable.<List<RoomBean>>create(emitter -> {
            // This block has no catch; an exception from the DAO or MeshService is delivered as
            // onError by Observable.create.
            List<RoomBean> roomBeans = DaoUtils.getInstance().createRoomDaoUtils().getRoomList(userId, floorId);
            if (MeshService.getInstance().API_get_connection_status()) {
                //获取当前连接的Mesh,创建对应的room
                String meshId = MeshUtils.getMeshId();
                List<GroupNameManagement.GroupNameInfo> groupNameInfos =
                        MeshService.getInstance().groupNameManagementGet(meshId).groupList;

                //创建新房间
                for (GroupNameManagement.GroupNameInfo groupNameInfo : groupNameInfos) {
                    // Group 0 is never turned into a room here and never marks a stored room as
                    // synced.
                    if (groupNameInfo.groupId == 0) {
                        continue;
                    }
                    boolean isCrate = false;
                    for (RoomBean roomBean : roomBeans) {
                        if (groupNameInfo.groupId == roomBean.getRoomId()) {
                            isCrate = true;
                            // Marking the row synced is what lets the deletion pass below remove
                            // it later if its group disappears from the mesh.
                            roomBean.setIsSync(true);
                            if (!groupNameInfo.name.equals(roomBean.getRoomName())) {
                                roomBean.setRoomName(groupNameInfo.name);
                            }
                            // Written back on every match, even when the name is unchanged, so the
                            // isSync flag is persisted.
                            DaoUtils.getInstance().createRoomDaoUtils().uploadRoom(roomBean);
                            break;
                        }
                    }
                    //新的组名同步到本地
                    if (!isCrate && MeshUtils.getFloorId(groupNameInfo.groupId) == floorId) {
                        RoomBean roomBean = new RoomBean();
                        roomBean.setIsSync(true);
                        roomBean.setRoomName(groupNameInfo.name);
                        roomBean.setRoomId(groupNameInfo.groupId);
                        roomBean.setUserId(userId);
                        roomBean.setVersion(groupNameInfo.version);
                        roomBean.setFloorId(floorId);
                        roomBean.setMeshId(meshId);

                        DaoUtils.getInstance().createRoomDaoUtils().createRoom(roomBean);
                    }
                }
                //本地删除
                for (RoomBean roomBean : roomBeans) {
                    boolean isHasId = false;
                    for (GroupNameManagement.GroupNameInfo groupNameInfo : groupNameInfos) {
                        if (roomBean.getRoomId() == groupNameInfo.groupId) {
                            isHasId = true;
                            break;
                        }
                    }
                    // Only rows synced earlier are deleted; rooms created locally and not yet
                    // synced survive even though the mesh lacks their group. Example: stored rooms
                    // 1 (synced) and 5 (unsynced) with mesh groups [0, 9] delete room 1 and keep
                    // room 5.
                    if (!isHasId && roomBean.getIsSync()) {
                        //已同步但Mesh中已不存在的房间，从本地删除
                        DaoUtils.getInstance().createRoomDaoUtils().delRoom(roomBean);
                    }
                }
                // Re-queried so the inserts and deletions above are reflected before counts are
                // attached.
                List<RoomBean> roomBeanList = DaoUtils.getInstance().createRoomDaoUtils().getRoomList(userId, floorId);
                for(RoomBean roomBean:roomBeanList) {
                    int bleCount = getGroupBleCount(roomBean.getRoomId());
                    roomBean.setBleCount(bleCount);
                }

                Collections.sort(roomBeanList, (o1, o2) -> {
                    if (o1.getOrder() >= o2.getOrder()) {
                        return 0;
                    }
                    return -1;
                });
                emitter.onNext(roomBeanList);
                emitter.onComplete();
            } else {
                emitter.onNext(roomBeans);
                emitter.onError(new Throwable("请先加入网络，才能同步数据"));
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<RoomBean>> getRoomList2(String userId, int floorId) {
        // Local-only version of getRoomList: reads the floor's stored rooms with no mesh check and
        // no sync, attaches device counts and sorts by order. getGroupBleCount still reads
        // MeshService's device list, so counts reflect whatever devices the service currently
        // holds. onCreateGroup, onCreateGroup2, onMoveRoom and onMoveRoom2 all start from this
        // Observable.
        return Observable.<List<RoomBean>>create(emitter -> {
            List<RoomBean> roomBeanList = DaoUtils.getInstance().createRoomDaoUtils().getRoomList(userId, floorId);
            for (RoomBean roomBean : roomBeanList) {
                int bleCount = getGroupBleCount(roomBean.getRoomId());
                roomBean.setBleCount(bleCount);
            }
            Collections.sort(roomBeanList, (o1, o2) -> {
                if (o1.getOrder() >= o2.getOrder()) {
                    return 0;
                }
                return -1;
            });
            emitter.onNext(roomBeanList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Counts device units whose group list contains roomId across MeshService's device list, plus
     * low-power devices stored for the room. A MAGE_LIGHT6 device counts once however many of its
     * units match; any other device counts once per matching unit. Example: a three-unit device
     * with the room on units 0 and 2 adds 2, or 1 if it is a MAGE_LIGHT6 device. Runs
     * synchronously on the caller's thread.
     */
    public int getGroupBleCount(int roomId) {
        int count = 0;
        List<DeviceBean> devs = MeshService.getInstance().API_get_list();
        // With a null or empty device list the method returns 0 without consulting low-power
        // devices either.
        if (devs != null && devs.size() != 0) {
            for (DeviceBean bean : devs) {
                //灯的总数量
                int devAppId = MGDeviceUtils.getDevAppId(bean);
                List<DeviceBean.UnitInfo> unitInfos = bean.unitInfoList;
                if (unitInfos == null || unitInfos.size() == 0) {
                    continue;
                }
                for (DeviceBean.UnitInfo info : unitInfos) {
                    List<Integer> groupList = info.groupList;
                    if (!groupList.contains(roomId)) {
                        continue;
                    }
                    //该类设备只计一次
                    if (devAppId == APPConstant.MAGE_LIGHT6) {
                        // The break stops checking this device's later units, so it cannot be
                        // counted twice.
                        count++;
                        break;
                    }
                    count++;
                }
            }
            //低功耗
            List<MyBleBean> lowPowers = lowModel.loadRoomLowPower(BaseApplication.getInstance().getUserId_2(),
                    MeshUtils.getMeshId(), roomId);
            if (lowPowers != null && lowPowers.size() > 0) {
                count += lowPowers.size();
            }
        }
        return count;
    }


    /**
     * 获取房间组内的所有设备回路
     */
    private List<MoveBleBean> getGroupBle(int roomId) {
        // Unlike getGroupBleCount, every matching unit yields its own entry with no per-app
        // exception; onMoveRoom iterates these entries to regroup each unit. Returns an empty list
        // rather than null when the mesh has no devices.
        List<MoveBleBean> bleBeans = new ArrayList<>();
        List<DeviceBean> devs = MeshService.getInstance().API_get_list();
        if (devs == null || devs.size() == 0) {
            return bleBeans;
        }
        for (DeviceBean bean : devs) {
            List<DeviceBean.UnitInfo> unitInfos = bean.unitInfoList;
            if (unitInfos == null || unitInfos.size() == 0) {
                continue;
            }

            for (int i = 0; i < unitInfos.size(); i++) {
                if (unitInfos.get(i).groupList.contains(roomId)) {
                    MoveBleBean moveBleBean = new MoveBleBean();
                    moveBleBean.setDev(bean);
                    // The unit index is the position in unitInfoList, the same index onMoveRoom
                    // passes to delGroups and addGroups for that device.
                    moveBleBean.setUnitIndex(i);
                    bleBeans.add(moveBleBean);
                }
            }
        }

        return bleBeans;
    }


    /**
     * 获取当前MESH的房间下的所有灯列表
     */
    public Observable<List<MyBleBean>> getRoomBleListFromRoom(int roomId) {
        // Builds the entries for one room from the live mesh device list. The connection check
        // throws, which Observable.create turns into onError, so nothing is emitted when
        // disconnected.
        return Observable.<List<MyBleBean>>create(emitter -> {
            if (!MeshService.getInstance().API_get_connection_status()) {
                throw new Exception("请先接入网络");
            }
            List<MyBleBean> bles = new ArrayList<>();
            List<DeviceBean> devs = MeshService.getInstance().API_get_list();
            for (DeviceBean bean : devs) {
                //灯的总数量
                List<DeviceBean.UnitInfo> unitInfos = bean.unitInfoList;
                if (unitInfos == null || unitInfos.size() == 0) {
                    continue;
                }
                int devAppId = MGDeviceUtils.getDevAppId(bean);
                // For MAGE_LIGHT6 devices only unit 0 decides membership and only unit 0 is turned
                // into entries, matching the single count getGroupBleCount gives them; a room id
                // present only on a later unit leaves the device out.
                if (devAppId == APPConstant.MAGE_LIGHT6) {
                    //该类设备只看第0个回路
                    if (unitInfos.get(0).groupList.contains(roomId)) {
                        bles.addAll(MGDeviceUtils.createBleBeanByRoom(bean, 0));
                    }
                    continue;
                }

                // Any other device contributes the entries built for each unit that lists the
                // room.
                for (int i = 0; i < unitInfos.size(); i++) {
                    if (unitInfos.get(i).groupList.contains(roomId)) {
                        bles.addAll(MGDeviceUtils.createBleBeanByRoom(bean, i));
                    }
                }
            }
            Collections.sort(bles, (o1, o2) -> {
                if (o1.getOrder() >= o2.getOrder()) {
                    return 0;
                }
                return -1;
            });
            emitter.onNext(bles);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取当前MESH的楼层下的所有灯列表
     */
    public Observable<List<MyBleBean>> getRoomBleListFromFloor(FloorBean floorBean) {
        // Gathers entries for every room on a floor in one pass over the mesh devices. A unit is
        // included when its groups share at least one id with the floor's rooms, so a unit in two
        // rooms of the floor is added once, not twice. Unlike getRoomBleListFromRoom every
        // matching unit is used, with no MAGE_LIGHT6 rule, and the result is sorted ascending by
        // order.
        return Observable.<List<MyBleBean>>create(emitter -> {
            if (!MeshService.getInstance().API_get_connection_status()) {
                throw new Exception("请先接入网络");
            }
            List<MyBleBean> bles = new ArrayList<>();
            List<Integer> roomIds = new ArrayList<>();
            // The connection check runs first, so a floor without rooms still fails when
            // disconnected; when connected it emits an empty list and never reads the device list.
            if (floorBean.getListRoom() == null || floorBean.getListRoom().size() == 0) {
                emitter.onNext(bles);
                emitter.onComplete();
                return;
            }
            for (RoomBean room : floorBean.getListRoom()) {
                roomIds.add(room.getRoomId());
            }
            List<DeviceBean> devs = MeshService.getInstance().API_get_list();
            for (DeviceBean bean : devs) {
                //灯的总数量
                List<DeviceBean.UnitInfo> unitInfos = bean.unitInfoList;
                if (unitInfos == null || unitInfos.size() == 0) {
                    continue;
                }
                for (int i = 0; i < unitInfos.size(); i++) {
                    DeviceBean.UnitInfo unitInfo = unitInfos.get(i);
                    // A fresh copy per unit, because retainAll trims the list it is called on and
                    // working on roomIds directly would lose ids for later units. Example: roomIds
                    // [1, 5] and unit groups [0, 5, 6] leave [5], so the unit is added.
                    List<Integer> groups = new ArrayList<>(roomIds);
                    groups.retainAll(unitInfo.groupList);
                    if (groups.size() == 0) {
                        continue;
                    }
                    bles.addAll(MGDeviceUtils.createBleBeanByRoom(bean, i));
                }
            }
            Collections.sort(bles, (o1, o2) -> {
                if (o1.getOrder() > o2.getOrder()) {
                    return 1;
                }
                if (o1.getOrder() < o2.getOrder()) {
                    return -1;
                }
                return 0;
            });
            emitter.onNext(bles);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 创建房间
     */
    @Deprecated
    public Observable<RoomBean> onCreateGroup(String userId, String roomName, int floorId) {
        // Deprecated creation with per-floor ids. The floor's rooms come from getRoomList2. The
        // map step rejects a missing connection or a floor already holding FLOOR_ROOM_MAX rooms,
        // and getRoomId picks the id from the floor's range. The room is stored unsynced with
        // version 0, then its name is broadcast to the mesh as a group name.
        return getRoomList2(userId, floorId).subscribeOn(Schedulers.newThread()).map(roomBeans -> {
            if (!MeshService.getInstance().API_get_connection_status()) {
                throw new Exception("请先加入网络");
            }
            if (roomBeans != null && roomBeans.size() >= APPConstant.FLOOR_ROOM_MAX) {
                throw new Exception("当前楼层已达到最大房间数。");
            }
            int roomId = getRoomId(roomBeans, floorId);
            int order = 0;
            if (roomBeans != null && roomBeans.size() > 0) {
                // Order is the number of rooms already on the floor, so three existing rooms give
                // order 3 and the new room sorts after them.
                order = roomBeans.size();
            }
            RoomBean roomBean = new RoomBean();
            roomBean.setRoomId(roomId);
            roomBean.setUserId(userId);
            roomBean.setRoomName(roomName);
            roomBean.setMeshId(MeshUtils.getMeshId());
            roomBean.setFloorId(floorId);
            roomBean.setIsSync(false);
            roomBean.setVersion(0);
            roomBean.setOrder(order);
            DaoUtils.getInstance().createRoomDaoUtils().createRoom(roomBean);
            // The connection is checked again after the insert; if it dropped in between, the room
            // exists locally but no group name is sent.
            if (MeshService.getInstance().API_get_connection_status()) {
                //创建远程组名
                MeshService.getInstance().groupNameSet(MeshService.broadcast_addr,
                        (byte) roomBean.getRoomId(),
                        (short) GroupNameManagement.getInstance().getNextGroupNameVersion((byte) roomBean.getRoomId())
                        , Util.toUtf8(roomBean.getRoomName()), (byte) 2);
            }
            return roomBean;
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 创建房间
     */
    public Observable<RoomBean> onCreateGroup2(String userId, String roomName, int floorId) {
        // Current creation path. floorRooms, the target floor's rooms from getRoomList2, only sets
        // the order, while the id and the MAX_ROOM limit are computed from every stored room of
        // the user.
        return getRoomList2(userId, floorId).subscribeOn(Schedulers.newThread()).map(floorRooms -> {
            // Room ids are mesh groups, so they are counted and chosen over the rooms of every floor.
            List<RoomBean> roomBeans;
            try {
                roomBeans = DaoUtils.getInstance().createRoomDaoUtils().getAllRoomList(userId);
            } catch (Throwable t) {
                // Rewrapped because the map function may only throw Exception, so only the
                // original Throwable's message is kept.
                throw new Exception(t.getMessage());
            }
            // The room limit is checked before the connection, so a full account reports the limit
            // even when offline.
            if (roomBeans.size() >= APPConstant.MAX_ROOM) {
                throw new Exception("已达到最大房间数。");
            }
            if (!MeshService.getInstance().API_get_connection_status()) {
                throw new Exception("请先加入网络");
            }
            /*
             * 每个房间占用4个连续的组号，房间组号为 i * 4 + 1，
             * 其后的 +1、+2、+3 为该房间的辅助组
             */
            int roomId;
            if (roomBeans == null || roomBeans.size() == 0) {
                roomId = 1;
            } else {
                Collections.sort(roomBeans, (o1, o2) -> {
                    if (o1.getRoomId() >= o2.getRoomId()) {
                        return 0;
                    }
                    return -1;
                });
                // The id of the last element after the sort is taken as the highest, and the next
                // block starts 4 above it: rooms 1, 5 and 9 give 13.
                int imax = roomBeans.get(roomBeans.size() - 1).getRoomId();
                roomId = imax + 4;
                // (MAX_ROOM - 1) * 4 + 1 is the last valid block start; beyond it the scan below
                // looks for a free start among 1, 5, 9 and so on. The loop does not stop at the
                // first gap, so index ends as the highest free start: with blocks 1 and 9 free it
                // picks 9. If none is free, index stays 0.
                if (roomId > ((APPConstant.MAX_ROOM - 1) * 4 + 1)) {

                    //当楼层数据丢失，可能存在断层
                    int index = 0;
                    for (int i = 0; i < APPConstant.MAX_ROOM; i++) {
                        int curId = i * 4 + 1;
                        boolean isExist = false;
                        for (RoomBean room : roomBeans) {
                            if (room.getRoomId() == curId) {
                                isExist = true;
                                break;
                            }
                        }
                        if (!isExist) {
                            index = curId;
                        }
                    }
                    roomId = index;
                }
            }
            int order = 0;
            // Order counts only the target floor's rooms, while the id above is chosen from the
            // user's rooms on all floors.
            if (floorRooms != null && floorRooms.size() > 0) {
                order = floorRooms.size();
            }
            RoomBean roomBean = new RoomBean();
            roomBean.setRoomId(roomId);
            roomBean.setUserId(userId);
            roomBean.setRoomName(roomName);
            roomBean.setMeshId(MeshUtils.getMeshId());
            roomBean.setFloorId(floorId);
            roomBean.setIsSync(false);
            roomBean.setVersion(0);
            roomBean.setOrder(order);
            DaoUtils.getInstance().createRoomDaoUtils().createRoom(roomBean);
            // The name is broadcast under the next version GroupNameManagement gives for this id,
            // the same call updateRoom uses. The (byte) casts keep only the low 8 bits of the room
            // id.
            if (MeshService.getInstance().API_get_connection_status()) {
                //创建远程组名
                MeshService.getInstance().groupNameSet(MeshService.broadcast_addr,
                        (byte) roomBean.getRoomId(),
                        (short) GroupNameManagement.getInstance().getNextGroupNameVersion((byte) roomBean.getRoomId())
                        , Util.toUtf8(roomBean.getRoomName()), (byte) 2);
            }
            return roomBean;
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    @Deprecated
    private int getRoomId(List<RoomBean> roomBeans, int floorId) {
        int roomId;
        if (roomBeans == null || roomBeans.size() == 0) {
            roomId = floorId * APPConstant.FLOOR_ROOM_MAX + 1;
        } else {
            Collections.sort(roomBeans, (o1, o2) -> {
                if (o1.getRoomId() >= o2.getRoomId()) {
                    return 0;
                }
                return -1;
            });
            int imax = roomBeans.get(roomBeans.size() - 1).getRoomId();
            roomId = imax + 1;
            // Example with FLOOR_ROOM_MAX of 10 and floor 2: the range is 21 to 30, and a list
            // ending at 30 gives 31, which fails this test, so the scan runs.
            if (roomId >= (APPConstant.FLOOR_ROOM_MAX * floorId + APPConstant.FLOOR_ROOM_MAX + 1)) {
                //当楼层数据丢失，可能存在断层
                int index = 0;
                int start = floorId * APPConstant.FLOOR_ROOM_MAX + 1;
                int end = start + APPConstant.FLOOR_ROOM_MAX;
                // The labelled continue skips an id as soon as any room holds it, and the break
                // keeps the lowest free id, unlike the highest-free search in onCreateGroup2; with
                // no free id the result is 0.
                label:
                for (int i = start; i < end; i++) {
                    for (RoomBean roomBean : roomBeans) {
                        if (roomBean.getRoomId() == i) {
                            continue label;
                        }
                    }
                    index = i;
                    break;
                }
                roomId = index;
            }
        }
        return roomId;
    }

    /**
     * 更新房间名称
     */
    public void updateRoom(RoomBean roomBean) {
        // Writes the room to the database first, then, only if connected, broadcasts its name
        // under the next group-name version. Runs on the caller's thread and reports nothing back;
        // when offline only the local row changes.
        DaoUtils.getInstance().createRoomDaoUtils().uploadRoom(roomBean);
        if (MeshService.getInstance().API_get_connection_status()) {
            MeshService.getInstance().groupNameSet(MeshService.broadcast_addr,
                    (byte) roomBean.getRoomId(),
                    (short) GroupNameManagement.getInstance().getNextGroupNameVersion((byte) roomBean.getRoomId())
                    , Util.toUtf8(roomBean.getRoomName()), (byte) 2);
        }
    }

    /**
     * 删除房间
     */
    public Observable<RoomBean> onDelRoom(RoomBean roomBean) {
        // Runs with no connection check, in this order: the local row, then the room's group on
        // the broadcast address, then the group-name entry for the room's mesh and id, and finally
        // scene links that reference the room. The same RoomBean is emitted once all four calls
        // return.
        return Observable.<RoomBean>create(emitter -> {
            //删除本地
            DaoUtils.getInstance().createRoomDaoUtils().delRoom(roomBean);
            //删除远程组
            MeshService.getInstance().delGroups(MeshService.broadcast_addr,
                    -2147418113, roomBean.getRoomId(), (byte) 2);

            MeshService.getInstance().groupNameManagementClear(roomBean.getMeshId(), roomBean.getRoomId());
            //删除房间，再删除场景与房间的对应关系。
            DaoUtils.getInstance().createSceneRoomDaoUtils().delRelationFromRoomIdId(roomBean.getMeshId(),
                    roomBean.getRoomId());
            emitter.onNext(roomBean);
            emitter.onComplete();

        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 房间移动
     *
     * @return String 成功标识
     */
    @Deprecated
    public Observable<String> onMoveRoom(String userId, List<RoomBean> listRoom, FloorBean floorBean) {
        // Deprecated move that gives each room a new id in the target floor's range. The floor's
        // room count plus the selected rooms must not exceed FLOOR_ROOM_MAX, checked before the
        // connection. For each room, every unit in the old group is moved to the new group, the
        // new name is broadcast with version 0, the new row is stored, and the old row, old group
        // and old group-name entry are removed.
        return getRoomList2(userId, floorBean.getFloorId()).map(roomBeans -> {
            if (listRoom == null) {
                throw new Exception("请选房间后移动");
            }
            int size = roomBeans == null ? 0 : roomBeans.size();
            if ((size + listRoom.size()) > APPConstant.FLOOR_ROOM_MAX) {
                throw new Exception(String.format("%s 的剩余房间数量不足，请移动至其它楼层.",
                        floorBean.getFloorName()));
            }
            if (!MeshService.getInstance().API_get_connection_status()) {
                throw new Exception("请先加入网络");
            }

            for (RoomBean room : listRoom) {
                int roomId = getRoomId(roomBeans, floorBean.getFloorId());
                int order = 0;

                if (roomBeans != null && roomBeans.size() > 0) {
                    order = roomBeans.size();
                }
                RoomBean roomBean = new RoomBean();
                roomBean.setFloorId(floorBean.getFloorId());
                roomBean.setRoomId(roomId);
                roomBean.setUserId(userId);
                roomBean.setRoomName(room.getRoomName());
                roomBean.setOrder(order);
                roomBean.setMeshId(room.getMeshId());
                roomBean.setIsSync(false);
                // Adding the new room to roomBeans makes the next getRoomId call see it, so rooms
                // moved in the same call get distinct ids and increasing orders.
                roomBeans.add(roomBean);

                //获取要移动的灯与传感器
                List<MoveBleBean> bleBeans = getGroupBle(room.getRoomId());
                //如果有设备的话需要移动设备
                for (MoveBleBean bleBean : bleBeans) {
                    //移除原来的房间组
                    MeshService.getInstance().delGroups(bleBean.getDev().vAddr,
                            bleBean.getUnitIndex(), (byte) room.getRoomId(), (byte) 2);
                    // A 200 ms pause per unit between removing the old group and adding the new
                    // one, so moving n units takes at least n * 200 ms.
                    Thread.sleep(200);
                    //添加到新的房间组
                    MeshService.getInstance().addGroups(bleBean.getDev().vAddr,
                            bleBean.getUnitIndex(), (byte) roomBean.getRoomId(), (byte) 2);

                }

                //先创建远程组名，再创建本地房间
                MeshService.getInstance().groupNameSet(MeshService.broadcast_addr,
                        (byte) roomBean.getRoomId(),
                        (short) 0
                        , Util.toUtf8(roomBean.getRoomName()), (byte) 2);

                DaoUtils.getInstance().createRoomDaoUtils().createRoom(roomBean);
                //删除旧的房间
                DaoUtils.getInstance().createRoomDaoUtils().delRoom(room);
                // The old group is removed mesh-wide and its name entry cleared only after its
                // units have been regrouped and the new room stored.
                MeshService.getInstance().delGroups(MeshService.broadcast_addr, -2147418113, room.getRoomId(), (byte) 2);
                MeshService.getInstance().groupNameManagementClear(room.getMeshId(), room.getRoomId());
            }
            return "移动成功";
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * 房间移动
     *
     * @return String 成功标识
     */
    public Observable<String> onMoveRoom2(String userId, List<RoomBean> listRoom, FloorBean floorBean) {
        // Current move. Rooms keep their ids and device groups, and each selected room only gets
        // the target floor id and isSync false before being written back. No connection or
        // capacity check is made.
        return getRoomList2(userId, floorBean.getFloorId()).map(roomBeans -> {
            if (listRoom == null) {
                throw new Exception("请选房间后移动");
            }
            for (RoomBean room : listRoom) {
                room.setFloorId(floorBean.getFloorId());
                room.setIsSync(false);
                DaoUtils.getInstance().createRoomDaoUtils().uploadRoom(room);
            }
            return "移动成功";
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

    }


    public Observable<String> onBleMoveToRoom(List<MyBleBean> myBleBeen, RoomBean roomBeen) {
        // Moves each selected unit into the room one command at a time. Every group except 0 is
        // removed with its own delGroups call, then the room group is added and the room's name is
        // broadcast again with the next version; units already listing the room are skipped. With
        // a 200 ms pause after each command, a unit in groups [0, 1, 2] needs about 600 ms.
        return Observable.<String>create(emitter -> {
            if (myBleBeen == null || myBleBeen.size() == 0) {
                throw new Exception("请选择设备");
            }
            if (!MeshService.getInstance().API_get_connection_status()) {
                throw new Exception("请先接入网络");
            }
            for (MyBleBean bleBeen : myBleBeen) {
                //先移除原来的组
                List<Integer> groupIds = bleBeen.getDevice().unitInfoList.get(bleBeen.getLoopIndex()).groupList;
                //已在该房间中则跳过
                if (groupIds.contains(roomBeen.getRoomId())) {
                    continue;
                }
                for (int groupId : groupIds) {
                    //组0保留
                    if (groupId == 0) {
                        continue;
                    }
                    //移除房间组
                    MeshService.getInstance().delGroups(bleBeen.getDevice().vAddr,
                            bleBeen.getLoopIndex(), (byte) groupId, (byte) 2);
                    Thread.sleep(200);
                }
                //再添加到新的房间组

                MeshService.getInstance().addGroups(bleBeen.getDevice().vAddr,
                        bleBeen.getLoopIndex(), (byte) roomBeen.getRoomId(), (byte) 2);

                Thread.sleep(200);

                //创建远程组名
                MeshService.getInstance().groupNameSet(MeshService.broadcast_addr,
                        (byte) roomBeen.getRoomId(),
                        (short) GroupNameManagement.getInstance().getNextGroupNameVersion((byte) roomBeen.getRoomId()),
                        Util.toUtf8(roomBeen.getRoomName()), (byte) 2);

            }

            emitter.onNext("移动成功");
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 灯移动房间
     */
    public Observable<MyBleBean> onBleMoveToRoom2(List<MyBleBean> myBleBeen, RoomBean roomBeen) {
        //每20ms处理一个设备

        return Observable.zip(Observable.fromIterable(myBleBeen),
                Observable.interval(20, TimeUnit.MILLISECONDS), (bleBeen, aLong) -> {
                    //低功耗设备只更新本地房间
                    if (bleBeen.getBleType() == MyBleBean.BLE_DEV_LOW) {
                        // The zip pairs each device with a 20 ms interval tick, so this function
                        // runs for one device per tick and each processed device is emitted.
                        // Low-power devices only get their stored room id changed.
                        LowPowerBleBean sensor = bleBeen.getLowPower();
                        sensor.setRoomId(roomBeen.getRoomId());
                        DaoUtils.getInstance().createLowPowerDaoUtils().updateLowPower(sensor);
                        return bleBeen;
                    }
                    //先移除原来的组
                    List<Integer> groupIds = bleBeen.getDevice().unitInfoList.get(bleBeen.getLoopIndex()).groupList;
                    //已在该房间中则跳过
                    if (groupIds.contains(roomBeen.getRoomId())) {
                        // A unit already in the room is emitted unchanged and no command is sent.
                        return bleBeen;
                    }
                    //移除房间相关的组
                    List<Integer> groups = new ArrayList<>();
                    // Only group 0 and groups above MAX_ROOM * 4, outside the blocks rooms can
                    // occupy, are kept; every other room-range group is dropped.
                    for (int groupId : groupIds) {
                        //保留组0和房间范围以外的组
                        if (groupId == 0 || (groupId > APPConstant.MAX_ROOM * 4)) {
                            groups.add(groupId);
                        }
                    }
                    //再添加到新的房间组
                    groups.add(roomBeen.getRoomId());

                    // Group 0 is added when missing, so every regrouped unit ends up in group 0
                    // whatever it had before.
                    if (!groups.contains(0)) {
                        groups.add(0);
                    }
                    //根据AppId添加对应的辅助组
                    int appId = MGDeviceUtils.getDevAppId(bleBeen.getDevice());
                    // The block's extra ids follow the device type: app ids in the first list join
                    // 255 and roomId + 1, the curtain ids join 254 and roomId + 2, and any other
                    // device joins roomId + 3. Example: a listed light in groups [0, 1, 2] moved
                    // to room 5 gets [0, 5, 255, 6], given that 1 and 2 fall in the room range.
                    switch (appId) {
                        case APPConstant.HSL:
                        case APPConstant.CTL:
                        case APPConstant.HSL1:
                        case APPConstant.CTL2:
                        case APPConstant.CTL1:
                        case APPConstant.LIGHT0_10V2:
                        case APPConstant.MAGE_LIGHT6:
                        case APPConstant.APP_ID_INSONA_K7_LOAD:
                        case APPConstant.LIGHT0_10V_LIGHTNESS:
                        case APPConstant.LIGHT0_10V: {
                            if (!groups.contains(255)) {
                                groups.add(255);
                            }
                            groups.add(roomBeen.getRoomId() + 1);
                            break;
                        }
                        case APPConstant.INSONA_CURTAIN:
                        case APPConstant.INSONA_CURTAIN2: {
                            if (!groups.contains(254)) {
                                groups.add(254);
                            }
                            groups.add(roomBeen.getRoomId() + 2);
                            break;
                        }
                        default: {
                            //其他灯
                            groups.add(roomBeen.getRoomId() + 3);
                            break;
                        }
                    }

                    //该类型设备对全部回路设置组
                    if (bleBeen.getBleType() == MyBleBean.BLE_DEV_LOOP) {
                        // Loop-type devices get the list written with the fixed value that the
                        // broadcast delGroups calls pass in the unit position, instead of their
                        // own loop index. One setGroups call carries the whole list, and unlike
                        // onBleMoveToRoom no group name is broadcast and no connection check is
                        // made.
                        MeshService.getInstance().setGroups(bleBeen.getDevice().vAddr, -2147418113, groups, (byte) 2);
                    } else {
                        MeshService.getInstance().setGroups(bleBeen.getDevice().vAddr, bleBeen.getLoopIndex(), groups, (byte) 2);
                    }

                    return bleBeen;
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<String> onBleRemoveFromRoom(RoomBean room, MyBleBean bleBean) {
        return Observable.<String>create(emitter -> {
            // The connection is required for both branches, even the low-power one that only
            // changes the database.
            if (MeshService.getInstance().API_get_connection_status()) {
                if (bleBean.getBleType() == MyBleBean.BLE_DEV_LOW) {
                    LowPowerBleBean sensor = bleBean.getLowPower();
                    // Room id -1 marks a low-power device as belonging to no room.
                    sensor.setRoomId(-1);
                    DaoUtils.getInstance().createLowPowerDaoUtils().updateLowPower(sensor);
                } else {
                    List<Integer> groupIds = bleBean.getDevice().unitInfoList.get(bleBean.getLoopIndex()).groupList;
                    //移除四个组
                    List<Integer> groups = new ArrayList<>();
                    // A room id of -1 clears every room-range group, keeping only 0 and ids above
                    // MAX_ROOM * 4; any other room removes just its block, roomId to roomId + 3.
                    if (room.getRoomId() == -1) {
                        for (int groupId : groupIds) {
                            //保留组0和房间范围以外的组
                            if (groupId == 0 || (groupId > APPConstant.MAX_ROOM * 4)) {
                                groups.add(groupId);
                            }
                        }
                    } else {
                        groups.addAll(groupIds);
                        // The Integer casts select List.remove(Object), which removes by value;
                        // remove(int) would delete by position. Example: groups [0, 5, 6, 255] and
                        // room 5 leave [0, 255].
                        groups.remove((Integer) room.getRoomId());
                        groups.remove((Integer) (room.getRoomId() + 1));
                        groups.remove((Integer) (room.getRoomId() + 2));
                        groups.remove((Integer) (room.getRoomId() + 3));
                    }
                    //重新设置组
                    MeshService.getInstance().setGroups(bleBean.getDevice().vAddr, bleBean.getLoopIndex(),
                            groups, (byte) 2);
                }
                emitter.onNext("移出成功");
                emitter.onComplete();
            } else {
                // Disconnected callers get only an error; nothing is emitted first, unlike the
                // room list methods.
                emitter.onError(new Throwable("请先连接网络"));
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());

    }

}
