/*
 * Loads the devices of a room for group editing, and creates, renames or changes the members of
 * device groups on the server and in the mesh through MeshUtil. getData reads the room's device
 * and group lists, keeps those of the wanted type, expands loop-splitting devices into their
 * loops, then dedupes and sorts them for the IEditGroup view. createGroup and updateGroup share
 * one chain. The server call runs first, then the group is cleared in the mesh and each device is
 * added at 100 ms intervals. After the last device the group name is set and the view is told to
 * finish. Progress text and hiding it go through the view, and the create and update subscriptions
 * are passed to addDisposable.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.sortKeyByDef
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.GroupModel
import com.calbenor.ble.mgsmart.model.network.ApiException
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.atv.IEditGroup
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@Deprecated(message = "废弃")
class EditGroupPresenter : BasePresenter<IEditGroup>() {

    private val deviceModel = DeviceModel()
    private val groupModel = GroupModel()

    private val mList = mutableListOf<FloorBean>()
    private var mMsg = ""

    /**
     * Builds the selectable list for a room. Loose devices and the members of groups of the same
     * type are merged into one list, which reaches the view through setData.
     */
    fun getData(room: RoomBean, devType: DeviceType) {
        deviceModel.getDevFromRoom(room)
            .flatMap {
                // A non-200 code becomes an ApiException, so MyObserver takes its error path
                // instead of requestSuccess.
                if (it.code != 200) {
                    throw ApiException(it.msg)
                }
                val bean = ResultBean<List<MGDeviceBean>>()
                val list = mutableListOf<MGDeviceBean>()
                it.data?.apply {

                    if (containsKey("deviceList")) {
                        // The map value is turned to JSON and back so that the untyped content of
                        // data becomes typed MGDeviceBean objects.
                        val devList = GsonUtils.fromJson<List<MGDeviceBean>>(
                            GsonUtils.toJson(this["deviceList"]),
                            GsonUtils.getListType(MGDeviceBean::class.java)
                        )
                        // A device is kept when its type equals devType. When lights are asked
                        // for, a panel that can split loops is also kept, so its loops can be
                        // grouped with lights.
                        devList.forEach { dev ->
                            if (dev.deviceType == devType || (devType == DeviceType.light && dev.deviceType == DeviceType.panel && dev.productAttr.canSplitLoop())) {
                                // Each loop gets a link to its parent device, which stays
                                // reachable after the loop takes the device's place in the list.
                                dev.loopList.forEach {
                                    it.device = dev
                                }
                                // A device that can split loops adds its loops instead of itself.
                                // A panel with 3 loops adds 3 entries and no entry for the panel.
                                if (dev.productAttr.canSplitLoop()) {
                                    list.addAll(dev.loopList)
                                } else {
                                    list.add(dev)
                                }

                            }
                        }
                    }

                    if (containsKey("groupList")) {
                        val groupList = GsonUtils.fromJson<List<GroupBean>>(
                            GsonUtils.toJson(this["groupList"]),
                            GsonUtils.getListType(GroupBean::class.java)
                        )
                        // Only groups whose groupType equals devType are used, and their members
                        // are expanded the same way as loose devices.
                        groupList.forEach { group ->
                            if (group.groupType == devType) {
                                group.deviceList.forEach { dev ->
                                    dev.loopList.forEach {
                                        it.device = dev
                                    }
                                    if (dev.productAttr.canSplitLoop()) {
                                        list.addAll(dev.loopList)
                                    } else {
                                        list.add(dev)
                                    }

                                }
                            }
                        }
                    }
                }

                // A device can appear both loose and inside a group, so the merged list goes
                // through DeviceUtil.toUnique before sorting.
                DeviceUtil.toUnique(list)
                // Sorting needs at least two entries, so lists of zero or one are left as they
                // are.
                if (list.size > 1) {
                    list.sortBy { d -> d.sortKeyByDef() }
                }
                bean.data = list
                return@flatMap Observable.just(bean)
            }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                MyObserver(
                    mView.mContext(),
                    object : MyRequestBack<List<MGDeviceBean>>() {
                        // When data is null setData is not called, and the view keeps whatever it
                        // showed before.
                        override fun requestSuccess(result: ResultBean<List<MGDeviceBean>>) {
                            result.data?.apply {
                                mView.setData(this)
                            }
                        }

                        override fun requestComplete() {
                            super.requestComplete()
                            mView.hideProgress()
                        }
                    }
                )
            )

    }

    /**
     * Renames on the server first. The local object and the mesh get the new name only after a 200
     * reply, so a failed request leaves the group unchanged.
     */
    fun updateGroupName(group: GroupBean, newName: String) {

        groupModel.updateGroupName(newName, group)
            .flatMap {
                if (it.code != 200) {
                    throw ApiException(it.msg)
                }
                group.groupName = newName
                MeshUtil.getInstance().setGroupName(group.deviceGroupId, newName)
                // The 500 ms delay holds off success and hiding the progress until the mesh has
                // had time to take the name command.
                return@flatMap Observable.just(it).delay(500, TimeUnit.MILLISECONDS)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.newThread())
            .subscribe(
                MyObserver(
                    mView.mContext(),
                    object : MyRequestBack<Any>() {
                        override fun requestBefore(d: Disposable) {
                            super.requestBefore(d)
                            mView.showProgress("正在修改群组名字...")

                        }

                        override fun requestSuccess(result: ResultBean<Any>) {
                            // Marks the AI entity of the current mesh for update and records the
                            // time the mesh changed.
                            AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
                            AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
                        }

                        override fun requestComplete() {
                            super.requestComplete()
                            mView.hideProgress()
                        }
                    }
                )
            )

    }

    fun createGroup(
        groupName: String,
        devType: DeviceType,
        room: RoomBean,
        devList: List<MGDeviceBean>
    ) {

        // The chain has five steps: create on the server, clear the new group id in the mesh, add
        // the devices one by one, set the name, then a final delay.
        groupModel.createGroup(MeshUtil.getInstance().meshId, groupName, devType, room.id, devList)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {

                // The reply's data map must hold a GroupBean under "group". Without one, the chain
                // fails with an ApiException that has an empty message.
                it.data?.let { map ->
                    (map["group"] as GroupBean?)?.let { group ->
                        MeshUtil.getInstance().delGroupInMesh(group.deviceGroupId)
                        return@flatMap Observable.just(it).delay(800, TimeUnit.MILLISECONDS)
                    }
                }
                throw ApiException("")

            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(Schedulers.newThread())
            .flatMap {
                it.data?.let { map ->
                    (map["group"] as GroupBean?)?.let { group ->
                        return@flatMap Observable.zip(
                            Observable.fromIterable(devList),
                            Observable.interval(100, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                        ) { dev, num ->
                            MeshUtil.getInstance().addGroup(dev, group.groupId)
                            mutableMapOf<String, IControl>().apply {
                                put("device", dev)
                                put("group", group)
                            }
                        }
                    }

                }
                // Reached when data has no group, so the error carries the server message.
                throw ApiException(it.msg)
            }
            .filter {
                // Only the pair for the last device passes the filter, so the naming step runs
                // once after every add. An empty devList makes zip emit nothing, so the chain
                // completes without naming the group.
                val device = it["device"]
                if (device != null && device is MGDeviceBean) {
                    return@filter devList.last() == device
                }
                return@filter false
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // The name is set after membership, followed by a 500 ms wait that emits the
                // single 0L.
                val groupBean = it["group"]
                if (groupBean != null && groupBean is GroupBean) {
                    MeshUtil.getInstance().setGroupName(groupBean.deviceGroupId, groupName)
                }
                return@flatMap Observable.just(0L).delay(500, TimeUnit.MILLISECONDS)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                // The mesh bookkeeping is done only on full success, and only then does the view
                // get onSaveSuccess.
                override fun onComplete() {
                    AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
                    AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
                    mView.hideProgress()
                    mView.onSaveSuccess()

                }

                override fun onSubscribe(d: Disposable) {
                    // Registers the subscription through addDisposable from BasePresenter before
                    // any progress is shown.
                    addDisposable(d)
                    mView.showProgress("正在新增群组...")
                }

                // The only value that arrives is the 0L from the naming step, so this runs once.
                override fun onNext(t: Long) {
                    mView.showProgress("正在新增群群组(${t + 1}/${devList.size})")
                }

                // Failures from every step end here, including ApiExceptions from the server
                // checks.
                override fun onError(e: Throwable) {
                    mView.hideProgress()
                    NetErrorUtils.showError(e)
                }
            })
    }

    /**
     * Replaces the members of a group. When the members are unchanged, no server or mesh work is
     * done.
     */
    fun updateGroup(
        newGroupName: String,
        group: GroupBean,
        room: RoomBean,
        devList: List<MGDeviceBean>
    ) {
        val oldList = group.deviceList
        val newList = devList
        // The sizes must match, and each new entry must equal some old entry by address and
        // loopIndex2Service. Old [A/0, A/1] and new [A/1, A/0] count as the same, while new [A/0,
        // B/0] does not.
        val isTheSame = (newList.size == oldList.size) && newList.all { n ->
            oldList.any { o ->
                n.address == o.address && n.loopIndex2Service == o.loopIndex2Service
            }
        }
        if (isTheSame) {
            mView.onSaveSuccess()
            return
        }
        groupModel.updateGroupDev(group.id, group.deviceGroupId, room.id, devList)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                if (it.code != 200) {
                    throw ApiException(it.msg)
                }
                // The mesh group is emptied, then the chain waits 2000 ms before re-adding
                // devices.
                MeshUtil.getInstance().delGroupInMesh(group.deviceGroupId)
                Observable.just(it).delay(2000, TimeUnit.MILLISECONDS)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(Schedulers.newThread())
            .flatMap {
                return@flatMap Observable.zip(
                    Observable.fromIterable(devList),
                    Observable.interval(100, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                ) { dev, num ->
                    MeshUtil.getInstance().addGroup(dev, group.groupId)
                    // The progress counter is one-based. The third device of 5 shows 3/5.
                    mView.showProgress("正在保存群组(${num + 1}/${devList.size})")
                    mutableMapOf<String, IControl>().apply {
                        put("device", dev)
                        put("group", group)
                    }
                }
            }
            .filter {
                // As in createGroup, only the last device's pair goes on to the naming step.
                val device = it["device"]
                if (device != null && device is MGDeviceBean) {
                    return@filter devList.last() == device
                }
                return@filter false
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                val groupBean = it["group"]
                if (groupBean != null && groupBean is GroupBean) {
                    // Sets the group name in the mesh to newGroupName once the membership commands
                    // have been sent.
                    MeshUtil.getInstance().setGroupName(groupBean.deviceGroupId, newGroupName)
                }
                return@flatMap Observable.just(0L).delay(500, TimeUnit.MILLISECONDS)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                // On success this only hides progress and notifies the view.
                override fun onComplete() {
                    mView.hideProgress()
                    mView.onSaveSuccess()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    mView.showProgress("正在保存群组...")
                }

                // Progress is already shown per device in the zip, so the final 0L needs no
                // handling.
                override fun onNext(t: Long) {

                }

                override fun onError(e: Throwable) {
                    mView.hideProgress()
                    NetErrorUtils.showError(e)
                }
            })
    }

}
