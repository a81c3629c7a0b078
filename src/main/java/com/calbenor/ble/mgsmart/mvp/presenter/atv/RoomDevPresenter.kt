/*
 * Loads a room's devices and groups from the server, keeps them in mDataList, and drives the room
 * device screen through IRoomDev. getData flattens every device that can be split into its loop
 * units, so later steps work on units rather than whole devices. The reconnect reset, the mesh
 * sync check, list filtering and device removal all read or change that shared list, so they only
 * have data after a successful getData. Edit actions call the server first, then copy the change
 * into the mesh through MeshUtil and the local beans. Heavy work runs on new threads, and view
 * callbacks are observed on the main thread.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.GroupModel
import com.calbenor.ble.mgsmart.model.network.ApiException
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.atv.IRoomDev
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 用途：房间设备的presenter
 */
class RoomDevPresenter : BasePresenter<IRoomDev>() {

    /**
     * Top-level controls for the room: plain devices, loop units of split devices, then groups.
     * getData replaces its whole content, and removeDevFromRoom removes single entries.
     */
    private var mDataList: MutableList<IControl> = ArrayList()
    private var mDeviceModel: DeviceModel = DeviceModel()
    private var mGroupModel: GroupModel = GroupModel()
    private var mIsUpdateNameAndMoveRoom = false

    //获取房间数据
    fun getData(room: RoomBean) {
        // The server returns an untyped map. The flatMap turns it into a typed list, and throwing
        // ApiException on any code other than 200 sends the chain to MyObserver's error path
        // instead of requestSuccess.
        mDeviceModel.getDevFromRoom(room)
            .flatMap<ResultBean<List<IControl>>> { result ->
                if (result.code != 200) {
                    throw ApiException(result.msg)
                }
                val resultBean = ResultBean<List<IControl>>()
                val allList = ArrayList<IControl>()
                val data = result.data
                if (data != null) {
                    if (data.containsKey("deviceList")) {
                        // data["deviceList"] is a loosely parsed value, so it is written back to
                        // JSON and parsed again as a List<MGDeviceBean>.
                        val devList = GsonUtils.fromJson<List<MGDeviceBean>>(
                            GsonUtils.toJson(data["deviceList"]),
                            GsonUtils.getListType(MGDeviceBean::class.java)
                        )
                        for (device in devList) {
                            //增加单元列表
                            val loops = device.loopList
                            // Each loop gets a link to its parent device, even when the device
                            // itself is added instead of its loops.
                            for (loop in loops) {
                                loop.device = device
                            }
                            // A splittable device with loops adds its loops instead of itself; for
                            // example, a device with 3 loops gives 3 entries. A splittable device
                            // with an empty loopList is still added once, as the device.
                            if (device.productAttr.canSplitLoop() && device.loopList.size > 0) {
                                allList.addAll(device.loopList)
                            } else {
                                allList.add(device)
                            }
                        }
                    }

                    if (data.containsKey("groupList")) {
                        val groupList = GsonUtils.fromJson<List<GroupBean>>(
                            GsonUtils.toJson(data["groupList"]),
                            GsonUtils.getListType(GroupBean::class.java)
                        )
                        for (group in groupList) {
                            // Devices inside each group are flattened the same way. Because
                            // LoopBean entries go into a list of MGDeviceBean, a group's
                            // deviceList may hold loop units after this.
                            val children = ArrayList<MGDeviceBean>()
                            for (device in group.deviceList) {
                                //增加单元列表
                                val loops = device.loopList
                                for (loop in loops) {
                                    loop.device = device
                                }
                                if (device.productAttr.canSplitLoop() && device.loopList.size > 0) {
                                    children.addAll(device.loopList)
                                } else {
                                    children.add(device)
                                }
                            }
                            group.deviceList = children
                        }
                        // Groups are added after all devices, so the list order is devices and
                        // loops first, then groups.
                        allList.addAll(groupList)
                    }
                }
                // When the response has no data map, an empty list is delivered rather than null.
                resultBean.data = allList
                Observable.just(resultBean)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver<List<IControl>>(mView.mContext(),
                object : MyRequestBack<List<IControl>>() {
                    // Progress is hidden here, whether the request succeeds or fails.
                    override fun requestComplete() {
                        super.requestComplete()
                        mView.hideProgress()
                    }

                    override fun requestSuccess(result: ResultBean<List<IControl>>) {
                        // The list is cleared before it is filled, so a reload replaces the old
                        // entries instead of adding to them.
                        mDataList.clear()
                        val list = result.data
                        if (list != null) {
                            mDataList.addAll(list)
                        }
                        mView.onServerDataSuccess()
                    }
                }))

    }

    /**
     * 重连成功后，重置设备状态
     */
    fun onReconnectConnect() {
        // Devices inside groups and standalone entries are reset. Loop units reach the second
        // branch because they are MGDeviceBean too. Fresh status is then requested through
        // refreshDevsStatus.
        for (control in mDataList) {
            if (control is GroupBean) {
                for (device in control.deviceList) {
                    device.reset()
                }
            } else if (control is MGDeviceBean) {
                control.reset()
            }
        }
        refreshDevsStatus()
    }

    /**
     * 检查Mesh同步
     */
    fun checkMeshSync() {
        // No subscribeOn is set, so the scan runs on the calling thread, and only the result is
        // moved to the main thread.
        val disposable = Observable.create<List<MGDeviceBean>> { emitter ->
            val fullDevList = ArrayList<MGDeviceBean>()
            for (control in mDataList) {
                if (control is GroupBean) {
                    //检查群组中的设备
                    val items = control.deviceList
                    //去重并保存
                    val tempList = ArrayList<MGDeviceBean>()
                    for (item in items) {
                        // A device that appears in several groups, or both in a group and on its
                        // own, is checked only once, matched by key.
                        val find = fullDevList.find { it.key == item.key }
                        if (find == null) {
                            tempList.add(item)
                        }
                    }
                    fullDevList.addAll(tempList)
                } else if (control is MGDeviceBean) {
                    val find = fullDevList.find { it.key == control.key }
                    if (find == null) {
                        fullDevList.add(control)
                    }
                }
            }
            //判断群组是否正确
            val unSyncList = ArrayList<MGDeviceBean>()
            for (item in fullDevList) {
                var isOk: Boolean
                // Whole devices with more than one unit are unsynced if any of their loops has
                // different group ids. The break adds such a device only once; for example, loops
                // ok, ok and bad add the device a single time. Single-unit devices and loop units
                // are judged by their own isGroupIdsSame.
                if (item !is LoopBean) {
                    if (item.productAttr.unitSize > 1) {
                        //拆分总控设备，判断每一个子设备的值
                        val loopList = item.loopList
                        for (loop in loopList) {
                            if (!loop.isGroupIdsSame) {
                                unSyncList.add(item)
                                break
                            }
                        }
                    } else {
                        isOk = item.isGroupIdsSame
                        if (!isOk) {
                            unSyncList.add(item)
                        }
                    }
                } else {
                    isOk = item.isGroupIdsSame
                    if (!isOk) {
                        unSyncList.add(item)
                    }
                }
            }
            emitter.onNext(unSyncList)
            emitter.onComplete()
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<MGDeviceBean>> { list ->
                if (list.isNotEmpty()) {
                    // The view is told only when at least one device is out of sync.
                    mView.onUnSyncList(list)
                }
            })
        addDisposable(disposable)
    }

    /**
     * 设置组失败的
     *
     * @param list
     */
    fun synGroupIds(list: List<MGDeviceBean>) {
        // Zip pairs each device with a 200 ms tick, so the setGroup calls go out one at a time,
        // 200 ms apart, with the first at 200 ms. Each call writes the group ids held by the
        // service.
        val source = Observable.fromIterable(list)
        val ticks = Observable.interval(200, TimeUnit.MILLISECONDS)
        val disposable = Observable.zip(source, ticks,
            BiFunction<MGDeviceBean, Long, Boolean> { dev, _ ->
                MeshUtil.getInstance()
                    .setGroup(dev, dev.groupIdsInService)
                true
            }).subscribe()
        // The stream completes when the device list runs out, which also stops the interval.
        addDisposable(disposable)
    }

    /**
     * 过滤设别数据
     *
     * @param devType
     * @param editState
     */
    fun filterData(devType: DeviceType, editState: EditStateEnum) {
        // Every device and group has its check flag cleared first, so any earlier selection is
        // dropped for every item, not just the ones shown.
        val disposable = Observable.create<List<BaseNode>> { emitter ->
            val list = ArrayList<BaseNode>()
            for (control in mDataList) {
                val isDev = control is MGDeviceBean
                if (isDev) {
                    (control as MGDeviceBean).check = false
                } else if (control is GroupBean) {
                    control.check = false
                }
                // Controls of the requested type are kept by edit state. Edit and Sort keep any
                // control, Move, Remove and OpenFindLight keep only devices and loops, and
                // GroupManagement keeps only groups.
                if (control.deviceType == devType) {
                    //和当前的设备类型一致
                    if (editState == EditStateEnum.Edit || editState == EditStateEnum.Sort) {
                        //编辑和排序，添加单元
                        list.add(control as BaseNode)
                    } else if ((editState == EditStateEnum.Move || editState == EditStateEnum.Remove) && isDev) {
                        list.add(control as BaseNode)
                    } else if (editState == EditStateEnum.GroupManagement && control is GroupBean) {
                        list.add(control as BaseNode)
                    } else if (editState == EditStateEnum.OpenFindLight && isDev) {
                        list.add(control as BaseNode)
                    }
                } else if (editState != EditStateEnum.GroupManagement && devType == DeviceType.light && isDev) {
                    //对是否可以拆组的设备进行过滤
                    if ((control as MGDeviceBean).productAttr.canSplitLoop()) {
                        // When filtering for lights, outside group management, devices of another
                        // type are still shown if their product can be split into loops.
                        list.add(control as BaseNode)
                    }
                }
                // The list is sorted by sortIndex from low to high, after each control once it has
                // two or more items. Items that are neither groups nor devices get 65535 and so go
                // last.
                if (list.size > 1) {
                    list.sortWith(Comparator { o1, o2 ->
                        val sort1: Int =
                            if (o1 is GroupBean) o1.sortIndex else if (o1 is MGDeviceBean) o1.sortIndex else 65535
                        val sort2: Int = if (o2 is GroupBean) o2.sortIndex else if (o2 is MGDeviceBean) o2.sortIndex else 65535
                        compareValues(sort1, sort2)
                    })
                }
            }
            // Only onNext is emitted; the view gets one list per call.
            emitter.onNext(list)
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<List<BaseNode>> { list -> mView.setListData(list as MutableList<BaseNode>) })
        addDisposable(disposable)
    }

    /**
     * 修改设备或者组名称
     *
     * @param control
     * @param newName
     */
    fun editName(control: IControl, newName: String) {
        // Wraps the callback version: it shows progress and reports success with a toast and a
        // status refresh. Failure only hides the progress, because the error itself is handled by
        // MyObserver.
        mView.showProgress("正在修改名称...")
        editName(control, newName) {
            mView.hideProgress()
            if (it) {
                mView.showToast("名称修改完成")
                mView.onRefreshStatusNotify()
            }
        }
    }

    /**
     * 更新名字
     */
    fun editName(control: IControl, newName: String, callback: ((success: Boolean) -> Unit)) {
        // The name changes on the server first. Only after the server answers does the flatMap
        // update the local bean and the mesh name. LoopBean is tested before MGDeviceBean because
        // a loop is also a device, and a plain device is renamed only when deviceBean is not null.
        mDeviceModel.updateName(control, newName)
            .flatMap<ResultBean<Any>> { result ->
                if (control is GroupBean) {//修改群组名字
                    control.groupName = newName
                    MeshUtil.getInstance().setGroupName(control.deviceGroupId, newName)
                } else if (control is LoopBean) {//单元
                    control.unitName = newName
                    MeshUtil.getInstance().setDeviceName(control, newName)
                } else if (control is MGDeviceBean && control.deviceBean != null) {
                    control.deviceName = newName//修改设备名字
                    MeshUtil.getInstance().setDeviceName(control, newName)
                }
                //增加延迟
                Observable.just(result).delay(200, TimeUnit.MILLISECONDS)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver<Any>(mView.mContext(), object : MyRequestBack<Any>() {
                override fun requestBefore(disposable: Disposable) {
                    super.requestBefore(disposable)
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    // After a successful rename, the current mesh is marked as changed and its
                    // change time is saved.
                    AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
                    AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
                    callback(true)
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                    // The caller hears false on error, after the default error handling in
                    // MyRequestBack.
                    callback(false)
                }

                override fun requestComplete() {
                    super.requestComplete()
                }
            }))
    }

    /**
     * 拖动排序
     *
     * @param fromItem
     * @param replaceItem
     */
    fun dragToSort(fromItem: IControl, replaceItem: IControl) {
        // The server gets both items of the swap, and the request's disposable is registered so it
        // is disposed with the presenter.
        mDeviceModel.updateDeviceGroupSort(fromItem, replaceItem,
            mView.mContext(),
            object : BaseRequestBack<Any?>() {
                override fun requestBefore(disposable: Disposable) {
                    addDisposable(disposable)
                    mView.showProgressWithoutBg("")
                }

                override fun requestError(t: Throwable) {
                    mView.showErr(t.message ?: "移动失败")
                }

                override fun requestSuccess(resultBean: ResultBean<Any?>) {
                    // A response can arrive with a code other than 200; in that case the server
                    // message is shown instead of reporting a sorted list.
                    if (resultBean.code == 200) {
                        mView.onSortSuccess()
                    } else {
                        mView.showErr(resultBean.msg)
                    }
                }

                override fun requestComplete() {}
            })
    }

    //删除多个群组
    fun removeGroups(groupList: List<GroupBean>) {
        // All groups are deleted on the server in one request. Only then is each group removed
        // from the mesh, one every 500 ms.
        mGroupModel.delGroupList(groupList)
            .subscribeOn(Schedulers.newThread())
            .flatMap<Int> {
                val source = Observable.fromIterable(groupList)
                // Ticks are observed on the main thread. Because the group list is emitted at once
                // on subscribe, the zip function, and so each delGroupInMesh call, runs when a
                // tick arrives on the main thread.
                val ticks =
                    Observable.interval(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                Observable.zip(source,
                    ticks,
                    BiFunction<GroupBean, Long, Int> { group, tick ->
                        MeshUtil.getInstance()
                            .delGroupInMesh(group.deviceGroupId)
                        // The tick index, starting at 0, is passed on as progress. With 3 groups
                        // the view shows (1)/3, (2)/3 and (3)/3 at about 500, 1000 and 1500 ms.
                        tick.toInt()
                    })
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {
                    mView.showProgress("正在解散群组..")
                }

                override fun onNext(index: Any) {
                    // The value arrives as Any, so it is cast to Number and passed to the Int
                    // overload below.
                    onNext((index as Number).toInt())
                }

                fun onNext(index: Int) {
                    mView.showProgress("正在解散群组(" + (index + 1) + ")/" + groupList.size)
                }

                override fun onError(e: Throwable) {
                    // The error hides the progress and shows the message through NetErrorUtils;
                    // onDeleteGroupSuccess is not called.
                    mView.hideProgress()
                    NetErrorUtils.showError(e)
                }

                override fun onComplete() {
                    mView.hideProgress()
                    mView.onDeleteGroupSuccess()
                }
            })
    }

    //更改设备名称并移动到房间
    fun updateDevice(deviceBean: MGDeviceBean, room: RoomBean, newName: String) {
        // Marks a combined rename and move, then starts with the rename.
        mIsUpdateNameAndMoveRoom = true
        mView.showProgress("正在修改设备名称...")
        // The move to the new room starts in the callback, whether the rename succeeded or not,
        // because the callback ignores its success flag.
        editName(deviceBean, newName) {
            val movDevList: MutableList<MGDeviceBean> = ArrayList()
            movDevList.add(deviceBean)
            moveRoom(movDevList, room)
        }
    }

    /**
     * 移动设备到房间
     *
     * @param devList
     * @param roomBean
     */
    fun moveRoom(devList: List<MGDeviceBean>, roomBean: RoomBean) {
        // Moving a list of devices to another room is one server request. Its disposable is
        // registered, and progress is shown before it starts.
        mDeviceModel.moveDeviceToRoom(roomBean,
            devList,
            mView.mContext(),
            object : BaseRequestBack<Any?>() {
                override fun requestBefore(disposable: Disposable) {
                    addDisposable(disposable)
                    mView.showProgress("正在移动设备...")
                }

                override fun requestError(t: Throwable) {
                    // The error hides the progress itself as well, in addition to requestComplete.
                    mView.showErr(t.message ?: "设备移动失败..")
                    mView.hideProgress()
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestSuccess(resultBean: ResultBean<Any?>) {
                    // Only code 200 counts as a successful move; any other code shows the server
                    // message.
                    if (resultBean.code == 200) {
                        mView.onMoveRoomSuccess()
                    } else {
                        mView.showErr(resultBean.msg)
                    }
                }
            })
    }

    fun removeDevFromGroup(group: GroupBean, dev: MGDeviceBean) {
        // The server removes the device from the group first. Then the mesh removes that group
        // from the device, and the device is removed from the group's local deviceList.
        mGroupModel.delDevFromGroup(group, dev)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap<ResultBean<Any>> { result ->
                MeshUtil.getInstance()
                    .delGroupByDev(dev, group.deviceGroupId)
                group.deviceList.remove(dev)
                // Waits 500 ms before success reaches the view.
                Observable.just(result).delay(500,
                    TimeUnit.MILLISECONDS)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver<Any>(mView.mContext(),
                object : MyRequestBack<Any>() {
                    override fun requestBefore(disposable: Disposable) {
                        super.requestBefore(disposable)
                        mView.showProgress("正在从群组中移除设备...")
                    }

                    override fun requestComplete() {
                        super.requestComplete()
                        mView.hideProgress()
                    }

                    override fun requestSuccess(result: ResultBean<Any>) {
                        mView.onRemoveFromGroupSuccess(dev)
                    }
                }))
    }

    fun removeDevFromRoom(device: MGDeviceBean, room: RoomBean) {
        // Removing a device from its room is a server request. Progress is shown before it starts
        // and hidden in requestComplete.
        mDeviceModel.removeFormRoom(device, mView.mContext(), object : BaseRequestBack<Any?>() {
            override fun requestBefore(disposable: Disposable) {
                mView.showProgress("正在将设备移出房间...")
            }

            override fun requestError(t: Throwable) {
                mView.showErr(t.message ?: "移除失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(resultBean: ResultBean<Any?>) {
                if (resultBean.code == 200) {
                    // Only on code 200 is the device removed from the cached list, so a later
                    // filterData no longer shows it.
                    mDataList.remove(device)
                    mView.onRemoveFromRoomSuccess(device)
                } else {
                    mView.showErr(resultBean.msg)
                }
            }
        })
    }
}
