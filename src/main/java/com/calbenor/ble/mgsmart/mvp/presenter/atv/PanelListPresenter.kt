/*
 * Presents a mesh network's panel devices, grouped by floor and room, to an IPanelList view.
 * getData fetches panels and floors from the server, places single-unit, single-loop panels into
 * their rooms on a worker thread, sorts the lists, and caches them in the three list fields on the
 * main thread. getPanelList only reads those caches, so it reflects the last successful getData.
 * moveRoom and delFromRoom update the server first, then send mesh commands, then call getData
 * again. startFindDev and stopFindDev alternate and then restore the current device's level values
 * through VendorInsona.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.adapter.NoteAllBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.sortKeyByDef
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.PanelModel
import com.calbenor.ble.mgsmart.model.network.ApiException
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPanelList
import com.calbenor.ble.mgsmart.mvp.iv.atv.currentDev
import com.calbenor.ble.mgsmart.mvp.iv.atv.currentDevPanelData
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.vendor.VendorInsona
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class PanelListPresenter : BasePresenter<IPanelList>() {
    private val panelModel = PanelModel()
    private val deviceModel = DeviceModel()

    /**
     * These caches are filled only in getData's onNext, which clears and refills the same list
     * instances, so a view holding one of these references sees the new contents.
     */
    private var mAllPaneList: MutableList<MGDeviceBean> = ArrayList()
    private var mNoRoomPanelList: MutableList<MGDeviceBean> = ArrayList()
    private var mFloorList: MutableList<FloorBean> = ArrayList()

    /**
     * Fixed header nodes for the left list; getPanelList compares the selected node against these
     * instances with ==, and their counts are rewritten on every successful load.
     */
    private var mNoteAll = NoteAllBean("全部面板")
    private var mNoteNoRoom = NoteAllBean("未分配房间")
    /**
     * Subscription of the running find sequence, kept so that a repeat start or stopFindDev can
     * dispose it.
     */
    private var findTimer: Disposable? = null

    fun getData() {
        // The flatMap always emits exactly one map, which is empty when the code is not 200 or
        // data is null; network failures go to onError instead.
        panelModel.getPanelList(MeshUtil.getInstance().meshId).flatMap {
            val mapBean = mutableMapOf<String, Any>()
            val data = it.data
            if (it.code == 200 && data != null) {
                // The untyped values stored under these keys are serialised back to JSON and
                // parsed again to get typed lists.
                val floorString = GsonUtils.toJson(data["floorList"])
                val panelListString = GsonUtils.toJson(data["panelList"])
                val floorList = GsonUtils.fromJson<MutableList<FloorBean>>(
                    floorString,
                    GsonUtils.getListType(FloorBean::class.java)
                )
                val noRoomList = mutableListOf<MGDeviceBean>()
                val devs = GsonUtils.fromJson<MutableList<MGDeviceBean>>(
                    panelListString,
                    GsonUtils.getListType(MGDeviceBean::class.java)
                )
                noRoomList.addAll(devs)

                val devWithLoop = mutableListOf<MGDeviceBean>()
                // Only panels with unitSize 1 and exactly one loop are placed into a room, and
                // only when their loop's roomId is not -1; the first room across all floors with
                // that id receives the panel. Panels with no matching room, and every multi-loop
                // panel, stay in noRoomList.
                noRoomList.forEach { dev ->
                    if (dev.productAttr.unitSize == 1 && dev.loopList.size == 1) {
                        //如果有回路id，说明分配过房间，分配房间
                        if (dev.loopList[0].roomId != -1L) {
                            floorLoop@ for (floor in floorList) {
                                for (room in floor.roomList) {
                                    if (room.id == dev.loopList[0].roomId) {
                                        room.deviceList.add(dev)
                                        devWithLoop.add(dev)
                                        break@floorLoop
                                    }
                                }
                            }
                        }
                    }
                }
                // Removal happens after the forEach above, because removing from noRoomList while
                // iterating it would throw ConcurrentModificationException.
                devWithLoop.forEach { dev ->
                    noRoomList.remove(dev)
                }
                //对房间中设备进行排序
                val devList = mutableListOf<MGDeviceBean>()
                // deviceCount is taken from each room's list after the assignment above.
                for (floor in floorList) {
                    for (room in floor.roomList) {
                        devList.addAll(room.deviceList)
                        room.deviceCount = room.deviceList.size

                        room.deviceList.apply {
                            if (size > 1) {
                                sortWith { a, b ->
                                    a.sortKeyByDef().compareTo(b.sortKeyByDef())
                                }
                            }
                        }
                    }
                }

                // The all-panels list holds each room's panels plus the unassigned ones, so each
                // parsed panel appears in it once.
                devList.addAll(noRoomList)
                //对全部面板按sortId排序
                devList.apply {
                    // Kotlin's sortWith is stable, so the later sortKeyByDef sort keeps this
                    // sortId order among panels whose default keys are equal.
                    if (size > 1) {
                        sortWith { a, b ->
                            a.sortId.compareTo(b.sortId)
                        }
                    }
                }

                //设备bean关联loop
                devList.forEach { dev ->
                    dev.loopList.forEach { loop ->
                        loop.device = dev
                    }
                }

                //没分配房间也得排序
                noRoomList.apply {
                    // Unassigned panels use sortKeyByNew, a different key from the sortKeyByDef
                    // used for room lists.
                    if (size > 1) {
                        sortWith { a, b ->
                            a.sortKeyByNew().compareTo(b.sortKeyByNew())
                        }
                    }
                }
                //对全部面板按默认规则排序
                devList.apply {
                    if (size > 1) {
                        sortWith { a, b ->
                            a.sortKeyByDef().compareTo(b.sortKeyByDef())
                        }
                    }
                }
                // These keys must match the keys and casts read in onNext.
                mapBean["floorList"] = floorList
                mapBean["noRoomPanelList"] = noRoomList
                mapBean["allPanelList"] = devList
            }
            Observable.just<MutableMap<String, Any>>(mapBean)
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MutableMap<String, Any>> {
                override fun onComplete() {
                    mView.hideProgress()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: MutableMap<String, Any>) {
                    // An empty map means a failed response: the caches and the view stay as they
                    // were, and onComplete still hides the progress.
                    if (t.isEmpty()) return
                    mFloorList.clear()
                    // Unchecked casts that hold only because the flatMap above stores exactly
                    // these types.
                    mFloorList.addAll(t["floorList"] as List<FloorBean>)

                    mNoRoomPanelList.clear()
                    mNoRoomPanelList.addAll(t["noRoomPanelList"] as MutableList<MGDeviceBean>)

                    mAllPaneList.clear()
                    mAllPaneList.addAll(t["allPanelList"] as List<MGDeviceBean>)

                    // Left list order is the all-panels node, then the unassigned node, then the
                    // floors; with 5 panels of which 2 are unassigned, the counts read 5 and 2.
                    val resultList = mutableListOf<BaseNode>()

                    mNoteAll.count = mAllPaneList.size
                    mNoteNoRoom.count = mNoRoomPanelList.size

                    resultList.add(mNoteAll)
                    resultList.add(mNoteNoRoom)
                    resultList.addAll(mFloorList)
                    mView.setLeftList(resultList)
                }

                override fun onError(e: Throwable) {
                    NetErrorUtils.showError(e)
                    mView.hideProgress()
                }

            })
    }

    fun getAllPanelDev() {

    }

    /**
     * A null or unrecognised node falls back to all panels. A RoomBean is matched by id across the
     * cached floors, and when no room matches, the view is not updated.
     */
    fun getPanelList(note: BaseNode?) {
        if (note == mNoteAll) {
            mView.setPanelList(mAllPaneList)
        } else if (note == mNoteNoRoom) {
                mView.setPanelList(mNoRoomPanelList)
        } else if (note is RoomBean) {
            for (floor in mFloorList) {
                for (room in floor.roomList) {
                    if (room.id == note.id) {
                        mView.setPanelList(room.deviceList)
                        return
                    }
                }
            }
        } else {
            mView.setPanelList(mAllPaneList)
        }

    }

    //将面板放入对应房间
    fun moveRoom(devList: List<MGDeviceBean>, roomBean: RoomBean) {
        // A non-200 server reply throws ApiException, which ends in onError without any mesh
        // changes.
        panelModel.panelsMoveRoom(roomBean, devList).subscribeOn(Schedulers.newThread())
            .flatMap {
                if (it.code != 200) {
                    throw ApiException(it.msg)
                }
                //服务端成功后逐个将设备移入房间
                val devObs = Observable.fromIterable(devList)
                // Zip pairs each device with one interval tick, so the mesh moves are spaced 20 ms
                // apart. The zip completes once devList runs out, which also happens at once for
                // an empty list. The zip function runs when a tick arrives, and ticks are
                // delivered on the main thread.
                val intervalObs = Observable.interval(20, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                val zipObs = Observable.zip<MGDeviceBean, Long, Boolean>(
                    devObs,
                    intervalObs,
                    object : BiFunction<MGDeviceBean, Long, Boolean> {
                        override fun apply(dev: MGDeviceBean, u: Long): Boolean {
                            // Panels that cannot split loops get only the server-side move.
                            if (dev.productAttr.canSplitLoop()) {
                                DeviceUtil.moveToRoom(dev, roomBean, false)
                            }
                            return true
                        }
                    })
                return@flatMap zipObs
            }.flatMap { Observable.just(it) }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onNext(t: Boolean) {
                    LogUtils.e("onNext>>>>> $t")
                }

                override fun onComplete() {
                    mView.hideProgress()
                    LogUtils.e("onComplete>>>>>")
                    // Reloads so the caches and left list reflect the new room assignment.
                    getData()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    // The progress shows on subscription, before the server request starts, and is
                    // hidden in either onComplete or onError.
                    mView.showProgress("正在移动房间...")
                }

                override fun onError(e: Throwable) {
                    NetErrorUtils.showError(e)
                    mView.hideProgress()
                }
            })
    }

    //从房间中删除面板
    fun delFromRoom(dev: MGDeviceBean) {
        // The flatMap runs on the main thread because of the observeOn before it, so setGroup is
        // called from the main thread.
        panelModel.panelDelFromRoom(dev)
            .subscribeOn(Schedulers.newThread())
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                if (it.code != 200) {
                    throw ApiException(it.msg)
                }
                //不能拆分回路的面板，移除1~100的分组
                if (!dev.productAttr.canSplitLoop() && dev.deviceBean != null) {
                    val unitInfo = dev.deviceBean?.unitInfoList?.get(0)
                    if (unitInfo != null) {
                        val newList = unitInfo.groupList.filter {
                            !(it >= 1 && it <= 100)
                        }
                        MeshUtil.getInstance().setGroup(dev, newList)
                    }
                }
                // Delays completion, and therefore the getData reload, by 500 ms after the group
                // update is sent.
                Observable.just(true).delay(500, TimeUnit.MILLISECONDS)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onNext(t: Boolean) {
                }

                override fun onComplete() {
                    mView.hideProgress()
                    LogUtils.e("onComplete>>>>>")
                    getData()
                }

                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                    mView.showProgress("正在将面板移除房间...")
                }

                override fun onError(e: Throwable) {
                    NetErrorUtils.showError(e)
                    mView.hideProgress()
                }
            })
    }

    /**
     * Sends a request for the current device's switch setting; no result is returned here.
     */
    fun loadPanelData() {
        VendorInsona.getInstance()
            .getSwitchSetting(mView.currentDev?.vAddr)
    }

    /**
     * The bean and the mesh copy of the name change only after the server answers with code 200;
     * any other code shows the server message.
     */
    fun updateDeviceName(mgDevice: MGDeviceBean, name: String) {
        deviceModel.updateDeviceName(MeshUtil.getInstance().meshId,
            mgDevice,
            name,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在修改名字..")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "修改失败")
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        MeshUtil.getInstance().setDeviceName(mgDevice, name)
                        mgDevice.deviceName = name
                        mView.showSuccess("修改成功！")
                        mView.updateNameSuccess(mgDevice)
                    } else {
                        mView.showErr(result.msg)
                    }
                }
            })
    }

    fun startFindDev() {
        // Disposing the previous sequence keeps two find sequences from sending values at the same
        // time.
        findTimer?.dispose()
        // Emits 20 ticks, the first immediately and then one every 500 ms, which is about 9.5 s in
        // total.
        Observable.intervalRange(0, 20, 0, 500, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                private var percent = 0

                // Restores the stored sleep and wake-up levels, using 0 when no panel data is
                // present, and then tells the view the sequence has finished.
                override fun onComplete() {
                    val nightLevel = mView.currentDevPanelData?.sleepLevel ?: 0
                    val wakeUpLevel = mView.currentDevPanelData?.wakeUpLevel ?: 0
                    VendorInsona.getInstance()
                        .setBgLevel(mView.currentDev?.vAddr, nightLevel.toShort(), wakeUpLevel.toShort())
                    mView.onFindDevComplete()
                }

                override fun onSubscribe(d: Disposable) {
                    // Saved so stopFindDev can end the sequence early.
                    findTimer = d
                    addDisposable(d)

                }

                override fun onNext(t: Long) {
                    // The value alternates starting at 100: tick 0 sends 100 * 0xffff / 100 =
                    // 65535, which toShort turns into -1, and tick 1 sends 0. After 20 ticks, the
                    // last value sent is 0.
                    percent = if (percent > 0) 0 else 100
                    val sendData = percent * 0xffff / 100
                    val wakeUpLevel = mView.currentDevPanelData?.wakeUpLevel ?: 0
                    VendorInsona.getInstance()
                        .setBgLevel(mView.currentDev?.deviceBean?.vAddr,
                            sendData.toShort(),
                            wakeUpLevel.toShort()
                            )
                }

                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * Disposing the sequence skips its onComplete, so onFindDevComplete is not called on this
     * path; the levels are restored here instead.
     */
    fun stopFindDev() {
        val nightLevel = mView.currentDevPanelData?.sleepLevel ?: 0
        val wakeUpLevel = mView.currentDevPanelData?.wakeUpLevel ?: 0
        VendorInsona.getInstance()
            .setBgLevel(mView.currentDev?.vAddr, nightLevel.toShort(), wakeUpLevel.toShort())
        findTimer?.dispose()
    }

}
