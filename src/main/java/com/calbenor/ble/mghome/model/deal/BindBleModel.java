/*
 * Manages bind groups, which are named sets of mesh devices stored as a BindBleBean row with one
 * BindChildBean row per member, each set tied to a mesh group id. Every method wraps its work in
 * an Observable that runs on a new thread and delivers on the Android main thread, so callers must
 * subscribe and handle onError. Creating, editing and deleting combine database writes with mesh
 * commands that add or remove group membership and broadcast the group name. getBindByGroupList
 * fills each group's live device list, and bindInfoOnOff reads that list.
 */
package com.calbenor.ble.mghome.model.deal;

import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.base.BaseModel;
import com.calbenor.ble.mghome.constant.APPConstant;
import com.calbenor.ble.mghome.entity.BindBleBean;
import com.calbenor.ble.mghome.entity.BindChildBean;
import com.calbenor.ble.mghome.entity.MyBleBean;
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
import java.util.UUID;

public class BindBleModel extends BaseModel {

    //获取设备输入列表
    public Observable<List<BindBleBean>> getBindByGroupList(String userId, String meshId){
        return Observable.<List<BindBleBean>>create(emitter -> {
            // A null DAO result is replaced by an empty list, so the caller always receives a
            // list.
            List<BindBleBean> bindBleList = DaoUtils.getInstance().createBindBleDaoUtils().getBindBleList(userId, meshId);
            if (bindBleList == null) bindBleList = new ArrayList<>();

            //获取列表
            if (bindBleList.size() > 0 && MeshService.getInstance().API_get_connection_status()) {
                List<DeviceBean> deviceBeans = MeshService.getInstance().API_get_list();
                if (deviceBeans != null && deviceBeans.size() > 0) {
                    // For each child, the first live device with the same MAC becomes a MyBleBean;
                    // children whose device is missing from the live list are dropped, so listBle
                    // can be shorter than listChild.
                    for (BindBleBean bindBle : bindBleList) {
                        List<BindChildBean> listChild = bindBle.getListChild();
                        if (listChild != null && listChild.size() != 0) {
                            List<MyBleBean> listBle = new ArrayList<>();
                            for (BindChildBean child : listChild) {
                                for (DeviceBean dev : deviceBeans) {
                                    if (child.getBleMac().equals(dev.btAddrStr)){
                                        listBle.add(MGDeviceUtils.createBleBeanFromBindChild(child,dev));
                                        break;
                                    }
                                }
                            }
                            // Groups with no children keep whatever listBle they already had.
                            bindBle.setListBle(listBle);
                        }
                    }
                }
            }

            emitter.onNext(bindBleList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取绑定设备info
     */
    public Observable<BindBleBean> getBindInfoDevIdList(long bindId){
        return Observable.<BindBleBean>create(emitter -> {
            // Emits the DAO result for this bind id directly.
            emitter.onNext(DaoUtils.getInstance().createBindBleDaoUtils().getBindInfoBean(bindId));
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 创建绑定设备
     */
    public Observable<String> onCreateBindInfo(String userId, String meshId, String bindName,
                                               String typeName, int roomId, List<MyBleBean> list){
        return Observable.<String>create(emitter -> {

            // Checked first because the group-name list and addGroups below need the live mesh.
            if (!MeshService.getInstance().API_get_connection_status()) {
                emitter.onError(new Throwable("请先连接MESH网"));
                return;
            }

            GroupNameManagement.MeshGroupNameInfo meshGroupNameInfo = MeshService.getInstance().groupNameManagementGet(meshId);
            List<Integer> tempList = new ArrayList<>();
            // Collects the group ids that MGDeviceUtils.groupIsBind accepts from the mesh's
            // current group list.
            for (int intL = 0; intL < meshGroupNameInfo.groupList.size(); intL++) {
                GroupNameManagement.GroupNameInfo g = meshGroupNameInfo.groupList.get(intL);
                //需要将设备命名组别适配过来
                if (MGDeviceUtils.groupIsBind(g.groupId)) {
                    tempList.add(g.groupId);
                }
            }

            // Ids 1..MAX_ROOM*4 are kept for rooms and bindings stay below 240; were MAX_ROOM 10,
            // bind ids would be 41..240 and creation fails once all 200 are taken.
            if (tempList.size() >= (240 - APPConstant.MAX_ROOM * 4)) {
                emitter.onError(new Throwable("已达到最大设备群组上限"));
                return;
            }

            //这是一个从小到大的排序
            Collections.sort(tempList, (o1, o2) -> {
                if (o1 > o2) return 1;
                if (o1 < o2) return -1;
                return 0;
            });
            int tmpGroupId = -1;
            // Example with MAX_ROOM 10: with no bind groups yet the id is 41; with used ids 41, 42
            // and 45 it is 46. If the highest id plus one fails groupIsBind, the loop takes the
            // lowest free id from 41 upward, so gaps left by deleted groups are reused only after
            // the top of the range is reached.
            if (tempList.size() == 0) {
                tmpGroupId = APPConstant.MAX_ROOM * 4 + 1;
            } else {
                int mGroupId = tempList.get(tempList.size() - 1) + 1;
                if (!MGDeviceUtils.groupIsBind(mGroupId)) {
                    // 已超出绑定群组范围，从头查找第一个未使用的群组号
                    for (int intL = APPConstant.MAX_ROOM * 4 + 1; intL < 240; intL++) {
                        if (!tempList.contains(intL)) {
                            tmpGroupId = intL;
                            break;
                        }
                    }
                } else {
                    tmpGroupId = mGroupId;
                }
            }
            LogUtils.e("创建设备群组的group ==>>  " + tmpGroupId);

            // The bind id is a random UUID with its dashes removed and letters upper-cased, giving
            // 32 hex characters; this is the value the Observable emits.
            String strU = UUID.randomUUID().toString();
            String bindId = strU.replace("-","").toUpperCase();


            BindBleBean bindBleBean = new BindBleBean();
            bindBleBean.setUserId(userId);
            bindBleBean.setMeshId(meshId);
            bindBleBean.setBindId(bindId);
            bindBleBean.setGroupId(tmpGroupId);
            bindBleBean.setBindName(bindName);
            bindBleBean.setTypeName(typeName);
            // typeCode stays 0 when typeName matches none of the three BLE_TYPE entries.
            int typeCode = 0;
            if (typeName.equals(APPConstant.BLE_TYPE[0])) typeCode = APPConstant.BLE_LIGHT;
            else if (typeName.equals(APPConstant.BLE_TYPE[1])) typeCode = APPConstant.BLE_CURTAIN;
            else if (typeName.equals(APPConstant.BLE_TYPE[2])) typeCode = APPConstant.BLE_SENSORS;
            bindBleBean.setTypeCode(typeCode);
            bindBleBean.setRoomId(roomId);

            // The parent row must be inserted first, because its generated id is stored on the
            // bean and written into each child's bindBleId.
            long create = DaoUtils.getInstance().createBindBleDaoUtils().createBindInfo(bindBleBean);
            bindBleBean.setId(create);//赋值对应的id

            // Each selected device gets a child row and is then told to join the group on its loop
            // index. The int id is cast to byte, so ids above 127 are sent as negative bytes with
            // the same bit pattern, for example 200 becomes -56.
            for (MyBleBean bleBean : list) {
                BindChildBean child = new BindChildBean();
                child.setBindBleId(create);
                child.setBleId(bleBean.getId());
                child.setBleMac(bleBean.getDevice().btAddrStr);
                child.setBleName(MGDeviceUtils.getMyBleName(bleBean));
                child.setBleType(bleBean.getBleType());
                child.setUnitIndex(bleBean.getLoopIndex());
                child.setRoomId(roomId);//设置房间id

                DaoUtils.getInstance().createBindChildDaoUtils().insert(child);

                //将灯添加到群组中
                MeshService.getInstance().addGroups(bleBean.getDevice().vAddr, bleBean.getLoopIndex(),
                        (byte) tmpGroupId, (byte) 2);
            }


            // Broadcasts the bind name under the group id with the next version number, then calls
            // startGroupNameUpdate.
            MeshService.getInstance().groupNameSet(MeshService.broadcast_addr, (byte) tmpGroupId,
                    (short) GroupNameManagement.getInstance().getNextGroupNameVersion((byte) tmpGroupId),
                    Util.toUtf8(bindName), (byte) 2);
            GroupNameManagement.getInstance().startGroupNameUpdate();
            emitter.onNext(bindId);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改 绑定设备
     */
    public Observable<String> onUpdateBindChild(BindBleBean bindBleBean, int roomId, List<MyBleBean> list){
        return Observable.<String>create(emitter -> {
            // Membership is replaced wholesale: the old child rows are deleted and the group is
            // removed through the broadcast address first, so list must hold the complete new
            // membership, not just additions.
            DaoUtils.getInstance().createBindChildDaoUtils().delFromBindId(bindBleBean.getId());
            //删除所有设备上的该群组
            MeshService.getInstance().delGroups(MeshService.broadcast_addr, 0x8000FFFF,
                    bindBleBean.getGroupId(), (byte) 2);

            // Repeats the per-device steps of creation, reusing the group id already stored on the
            // bean.
            for (MyBleBean bleBean : list) {
                BindChildBean child = new BindChildBean();
                child.setBindBleId(bindBleBean.getId());
                child.setBleId(bleBean.getId());
                child.setBleMac(bleBean.getDevice().btAddrStr);
                child.setBleName(MGDeviceUtils.getMyBleName(bleBean));
                child.setBleType(bleBean.getBleType());
                child.setUnitIndex(bleBean.getLoopIndex());
                child.setRoomId(roomId);//设置房间id

                DaoUtils.getInstance().createBindChildDaoUtils().insert(child);

                MeshService.getInstance().addGroups(bleBean.getDevice().vAddr, bleBean.getLoopIndex(),
                        (byte) bindBleBean.getGroupId(), (byte) 2);
            }

            // Sends the stored bind name again with a new version, as in creation.
            MeshService.getInstance().groupNameSet(MeshService.broadcast_addr, (byte) bindBleBean.getGroupId(),
                    (short) GroupNameManagement.getInstance().getNextGroupNameVersion((byte) bindBleBean.getGroupId()),
                    Util.toUtf8(bindBleBean.getBindName()), (byte) 2);
            GroupNameManagement.getInstance().startGroupNameUpdate();
            emitter.onNext("修改成功");
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 删除 绑定设备
     */
    public Observable<String> onDelBindInfo(BindBleBean bindBleBean){
        return Observable.<String>create(emitter -> {
            // Child rows are deleted before the parent row, both by the same database id; the mesh
            // group is then removed through the broadcast address.
            DaoUtils.getInstance().createBindChildDaoUtils().delFromBindId(bindBleBean.getId());
            DaoUtils.getInstance().createBindBleDaoUtils().delFromBindId(bindBleBean.getId());
            MeshService.getInstance().delGroups(MeshService.broadcast_addr, 0x8000FFFF,
                    bindBleBean.getGroupId(), (byte) 2);
            emitter.onNext("删除成功");
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 绑定设备按键开关
     */
    public Observable<String> bindInfoOnOff(BindBleBean bindBleBean){
        return Observable.<String>create(emitter -> {
            // Both checks emit the same error, so the caller cannot tell a lost connection from an
            // empty device list.
            if (!MeshService.getInstance().API_get_connection_status()) {
                emitter.onError(new Throwable("请先连接网络"));
                return;
            }
            List<DeviceBean> deviceBeans = MeshService.getInstance().API_get_list();
            if (deviceBeans == null || deviceBeans.size() == 0) {
                emitter.onError(new Throwable("请先连接网络"));
                return;
            }
            // listBle is filled by getBindByGroupList in this file, so the bean should come from
            // that list; a group with no members still reports success.
            List<MyBleBean> listBle = bindBleBean.getListBle();
            if (listBle != null && listBle.size() > 0) {
                // The first member's state decides the toggle for all: if it is on, every member
                // is switched off, so a group with mixed states ends up uniform.
                boolean myBleOnOff = MGDeviceUtils.getMyBleOnOff(listBle.get(0));
                for (MyBleBean bleBean : listBle) {
                    MeshUtils.onOffSet(bleBean, !myBleOnOff, (byte) 2);
                    // Waits 200 ms between commands; an interruption here ends the stream with
                    // onError.
                    Thread.sleep(200);
                }
            }
            emitter.onNext("执行成功");
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 修改bind绑定
     */
    public Observable<BindBleBean> onUpdateBindInfo(BindBleBean bindBleBean){
        return Observable.<BindBleBean>create(emitter -> {
            // Saves the edited bean, then broadcasts its name again under the same group id with a
            // new version number; the bean itself is emitted back.
            DaoUtils.getInstance().createBindBleDaoUtils().updateBindInfo(bindBleBean);
            MeshService.getInstance().groupNameSet(MeshService.broadcast_addr, (byte) bindBleBean.getGroupId(),
                    (short) GroupNameManagement.getInstance().getNextGroupNameVersion((byte) bindBleBean.getGroupId()),
                    Util.toUtf8(bindBleBean.getBindName()), (byte) 0);
            emitter.onNext(bindBleBean);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
