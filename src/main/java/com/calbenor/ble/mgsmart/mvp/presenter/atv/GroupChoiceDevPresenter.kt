/*
 * Drives a screen for picking devices for a mesh group, both when creating a new group and when
 * editing an existing one. getAllDevice loads floors with their rooms and devices, getDetail loads
 * the group's current members, and each ends by calling parseList, which hands the view the floor
 * tree plus a default selection. The two requests can finish in either order, so parseList can run
 * twice and always rebuilds rooms from cached raw lists. Saving goes to the server first
 * (createGroup or updateGroup), then sends mesh group commands to each device off the main thread
 * before reporting success.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.os.SystemClock
import android.text.TextUtils

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.GroupModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.atv.IGroupChoiceDevice
import com.calbenor.ble.mgsmart.mvp.iv.atv.deviceType
import com.calbenor.ble.mgsmart.mvp.iv.atv.deviceGroupId
import com.calbenor.ble.mgsmart.mvp.iv.atv.selectList
import com.calbenor.ble.mgsmart.mvp.iv.atv.groupId
import com.calbenor.ble.mgsmart.mvp.iv.atv.roomId
import com.calbenor.ble.mgsmart.mvp.iv.atv.groupName
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.IdentityHashMap
import java.util.concurrent.TimeUnit

class GroupChoiceDevPresenter : BasePresenter<IGroupChoiceDevice>() {
    private val deviceModel: DeviceModel = DeviceModel()
    private val groupModel: GroupModel = GroupModel()
    /**
     * Floors from the last getAllDevice call; parseList rewrites each room's deviceList in place,
     * so after parsing these lists hold display entries, not the raw server devices.
     */
    private val mList: MutableList<FloorBean> = mutableListOf()
    private var mMsg: String = ""
    /**
     * Members of the edited group from getDetail; stays empty when creating a group, so nothing is
     * prechecked and every selected device counts as new.
     */
    private val mOldDeviceList: ArrayList<MGDeviceBean> = ArrayList()
    /**
     * Snapshot of each room's device list before parseList first rewrites it, keyed by object
     * identity so every RoomBean instance gets its own entry and later changes to the room cannot
     * affect the lookup.
     */
    private val mRawDeviceLists: MutableMap<RoomBean, List<MGDeviceBean>> = IdentityHashMap()
    fun getAllDevice() {
        deviceModel.getDeviceListInRoom(
            MeshUtil.getInstance().meshId,
            mView.deviceType,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {

                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "设备信息获取失败")
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        // A missing data map ends the callback without touching the cached lists
                        // or the view.
                        val map: Map<String, Any> = result.data as Map<String, Any>? ?: return
                        var list: MutableList<FloorBean>? =
                            map["floorList"] as MutableList<FloorBean>?
                        if (list == null) {
                            list = mutableListOf()
                        }

                        // The empty case still continues: mList is cleared, parseList returns at
                        // once and the view gets no new data.
                        if (list.isEmpty()) {
                            mView.showErr("暂无楼层房间，请先添加楼层房间")
                        }
                        mList.clear()
                        // A new floor list brings new room objects, so snapshots taken from the
                        // previous rooms no longer apply.
                        mRawDeviceLists.clear()
                        mList.addAll(list)
                        parseList()
                    } else {
                        mView.showErr(result.msg)
                    }
                }

            })
    }

    fun getDetail(groupId: Long) {
        groupModel.getGroupDetail(groupId, mView.mContext(),
            object : MyRequestBack<Map<String, Any>?>() {
                override fun requestSuccess(result: ResultBean<Map<String, Any>?>) {
                    if (result.code == 200 && result.data != null) {
                        if (!TextUtils.isEmpty(result.msg)) {
                            mView.showWrong(result.msg)
                            mMsg = result.msg!!
                        }
                        // Round-tripping through JSON turns the untyped map and list data of
                        // deviceList into typed MGDeviceBean objects.
                        val json: String = GsonUtils.toJson(result.data!!["deviceList"])
                        mOldDeviceList.clear()
                        mOldDeviceList.addAll(
                            GsonUtils.fromJson(
                                json,
                                GsonUtils.getListType(
                                    MGDeviceBean::class.java
                                )
                            )
                        )
                        parseList()
                    }
                }
            })
    }

    /**
     * Rebuilds every room's display list from its raw snapshot, marks entries that match
     * mOldDeviceList as checked and collects them as the default selection. Unit-mode devices are
     * replaced by their loop entries, matched by address plus loopIndex2Service; other devices
     * match by address alone.
     */
    private fun parseList() {
        if (mList.isEmpty()) {
            return
        }
        var defaultSelectRoom: RoomBean? = null
        var defaultSelectDevice: ArrayList<MGDeviceBean> = arrayListOf()
        mList.forEach { floor ->
            var isCheck = false
            floor.roomList.forEach { room ->
                if (room.deviceList.isNotEmpty() && defaultSelectRoom == null) {
                    defaultSelectRoom = room
                }
                var tempDeviceList = arrayListOf<Any>()
                // The first run copies room.deviceList; later runs reuse that copy, because by
                // then room.deviceList already holds the expanded entries.
                mRawDeviceLists.getOrPut(room) { ArrayList(room.deviceList) }.forEach { device ->
                    if (device.isUnitMode) {
                        device.loopList.forEach {
                            // Each loop entry keeps a link back to the device it belongs to.
                            it.device = device
                            var oldDevice =
                                mOldDeviceList.firstOrNull { d ->
                                    d.address == device.address && d.loopIndex2Service == it.loopIndex2Service
                                }
                            if (oldDevice != null) {
                                it.check = true
                                defaultSelectDevice.add(it)
                                defaultSelectRoom = room
                                isCheck = true
                            }
                            tempDeviceList.add(it)
                        }
                    } else {
                        if (mOldDeviceList.isNotEmpty()) {
                            var oldDevice =
                                mOldDeviceList.firstOrNull { d ->
                                    d.address == device.address
                                }
                            if (oldDevice != null) {
                                device.check = true
                                defaultSelectDevice.add(device)
                                defaultSelectRoom = room
                                isCheck = true
                            }
                        }
                        tempDeviceList.add(device)
                    }
                }
                // The room keeps the same list object and is refilled. The sort below is stable,
                // so for example [A without bean, B with bean, C without bean] becomes [B, A, C].
                room.deviceList.clear()
                // Entries without a device bean go after those with one
                tempDeviceList.sortWith(kotlin.Comparator { o1: Any?, o2: Any? ->
                    return@Comparator compareValues(
                        (o1 as MGDeviceBean).deviceBean == null,
                        (o2 as MGDeviceBean).deviceBean == null
                    )
                })
                room.deviceList.addAll(tempDeviceList as Collection<MGDeviceBean>)
            }
            // Only floors that contain at least one previously grouped device start out expanded.
            floor.isExpanded = isCheck
        }
        mView.setData(mList, defaultSelectDevice, defaultSelectRoom);
    }

    fun createGroup() {
        // Stops before any request is made, so the server is never asked to create an empty group.
        if (mView.selectList.isEmpty()) {
            mView.showWrong("请先选择设备")
            return
        }
        groupModel.createGroup(
            MeshUtil.getInstance().meshId,
            mView.groupName,
            mView.deviceType,
            mView.roomId,
            mView.selectList,
            mView.mContext(),
            object : BaseRequestBack<Map<String, GroupBean>?>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在创建组...")
                }

                override fun requestComplete() {

                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "创建失败")
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Map<String, GroupBean>?>) {
                    if (result.code == 200) {
                        // Without a group in the response the callback returns here, and no mesh
                        // commands are sent.
                        val group = result.data?.get("group") ?: return
                        // Progress stays visible; addDevGroup hides it once the mesh commands
                        // finish or fail.
                        addDevGroup(group)
                    } else {
                        mView.showErr(result.msg)
                        mView.hideProgress()
                    }
                }

            })
    }

    fun updateGroup() {
        val selectSize: Int = mView.selectList.size
        val oldSize: Int = mOldDeviceList.size
        var hasChange = false
        // Equal sizes still need a member-by-member check. For example, old [A loop 1, B] and
        // selected [A loop 1, C] both have size 2, but C has no match, so the group counts as
        // changed.
        if (selectSize == oldSize) {
            mView.selectList.forEach { device ->
                if (mOldDeviceList.none { it.address == device.address && it.loopIndex2Service == device.loopIndex2Service }) {
                    hasChange = true
                    return@forEach
                }
            }
        } else {
            hasChange = true
        }
        if (!hasChange) {
            // An unchanged selection reports success without any server or mesh call.
            mView.onSaveSuccess()
            return
        }

        // groupId must be set on the view here; a null value throws before the request is sent.
        groupModel.updateGroupDev(mView.groupId!!, mView.deviceGroupId, mView.roomId,
            mView.selectList, mView.mContext(), object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在更新群组设备..")
                }

                override fun requestComplete() {
                }

                override fun requestError(throwable: Throwable) {
                    mView.hideProgress()
                    mView.showErr(throwable.message ?: "更新失败！")
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        // Progress stays up; updateDevGroup hides it after the mesh commands.
                        updateDevGroup()
                    } else {
                        mView.showErr(result.msg)
                        mView.hideProgress()
                    }
                }

            })

    }

    fun addDevGroup(group: GroupBean) {

        // zip pairs each selected device with one interval tick, so addGroup commands go out about
        // 20 ms apart. The stream completes after the last device, so N devices take roughly N
        // times 20 ms.
        Observable.zip(
            Observable.fromIterable(mView.selectList),
            Observable.interval(20, TimeUnit.MILLISECONDS),
            BiFunction<MGDeviceBean, Long?, Boolean?> { device, _ ->
                MeshUtil.getInstance().addGroup(device, group.groupId)
                return@BiFunction true
            }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: Any?) {

                }

                override fun onError(e: Throwable?) {
                    mView.hideProgress()
                    mView.showErr(e?.message ?: "创建失败")
                }

                override fun onComplete() {
                    // The group name is written to the mesh only after every device has been added
                    // to the group.
                    MeshUtil.getInstance().setGroupName(group.groupId, group.groupName)
                    mView.hideProgress()
                    mView.onSaveSuccess()
                }

            })
    }

    fun updateDevGroup() {
        // Working copy: each old member that is still selected is removed from it, so whatever
        // remains was deselected and must leave the group.
        var remainingOldDevices: ArrayList<MGDeviceBean> = ArrayList()
        remainingOldDevices.addAll(mOldDeviceList)
        Observable.create(object : ObservableOnSubscribe<Any> {
            override fun subscribe(emitter: ObservableEmitter<Any>) {
                mView.selectList.forEach { device ->
                    if (device.deviceBean != null && !device.groupIdsInMesh.contains(mView.deviceGroupId)) {
                        MeshUtil.getInstance().addGroup(device, mView.deviceGroupId)
                        // Blocks only this worker thread, spacing mesh commands 30 ms apart.
                        SystemClock.sleep(30)
                    }
                    val matched = remainingOldDevices.firstOrNull {
                        it.address == device.address && it.loopIndex2Service == device.loopIndex2Service
                    }
                    if (matched != null) {
                        remainingOldDevices.remove(matched)
                    }
                }
                if (remainingOldDevices.size > 0) {
                    // For example, with old [A, B] and selected [A, C], C is added, A is matched
                    // and B remains here, so B receives delGroupByDev.
                    remainingOldDevices.forEach { device ->
                        MeshUtil.getInstance().delGroupByDev(device, mView.deviceGroupId);
                        SystemClock.sleep(30)
                    }
                }
                emitter.onComplete()
            }

        }).subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any?> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: Any?) {

                }

                // An exception thrown inside subscribe ends the stream here, skipping any commands
                // still pending.
                override fun onError(e: Throwable) {
                    mView.hideProgress()
                    NetErrorUtils.showError(e)
                }

                override fun onComplete() {
                    mView.hideProgress()
                    mView.onSaveSuccess()
                }

            })
    }
}
