/*
 * Adds Bluetooth devices to the mesh and moves devices between rooms for the IDeviceManager view.
 * Joins go through MeshUtil, and RxJava timers then report a timeout or reconnect the mesh;
 * accounts where isExperience() is true skip the mesh and post the device to the server through
 * DeviceModel after a delay. A room move is saved on the server first, then sent over the mesh one
 * device every 10 ms, and then group names are checked. A one-second debounce in onMoveGroupChange
 * decides when the move has finished. Every join entry, addSignDeviceStatus and reConnectMesh
 * share addDeviceDisposable, so starting any of them cancels whichever timer was pending.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IDeviceManager
import com.calbenor.ble.mgsmart.mvp.iv.atv.moveDeviceList
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import com.ralrirex.connectedmesh.lib.util.Util
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@Deprecated("废弃")
class DeviceManagerPresenter : BasePresenter<IDeviceManager>() {
    private val roomModel = RoomModel()
    private val deviceModel = DeviceModel()
    /**
     * Holds the one pending join timeout or reconnect delay; it is disposed before each
     * replacement, so at most one of these timers runs at a time.
     */
    private var addDeviceDisposable: Disposable? = null
    /**
     * Debounce timer that onMoveGroupChange restarts on every call.
     */
    private var moveGroupDisposable: Disposable? = null
    private var allFloorRoomList: List<FloorBean>? = null
    //蓝牙入网
    fun addSignDevice(device: MGDeviceBean) {
        // Cancels an earlier attempt's timer so it cannot fire toast or reconnect while this join
        // is in progress.
        addDeviceDisposable?.dispose()
        addDeviceDisposable = null
        mView.showProgress("设备正在入网..")
        // Experience accounts send nothing over the mesh; after one second the device is posted
        // straight to the server.
        if (AccountUtils.getInstance().isExperience()) {
            addDeviceDisposable =
                Observable.just(0).delay(1, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Int> {
                        override fun accept(t: Int?) {
                            putDevListToNet(arrayListOf(device))
                        }
                    })
        } else {
            // The 5 s timer only fires if addSignDeviceStatus has not cancelled it first, so no
            // status within 5 s counts as a timeout.
            MeshUtil.getInstance().addDeviceToMesh(device)
            addDeviceDisposable =
                Observable.just(0).delay(5, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Int> {
                        override fun accept(t: Int?) {
                            mView.showToast("设备入网超时")
                            reConnectMesh()
                        }
                    })

        }
    }

    /**
     * Joins several devices at once; on timeout the view gets addAllTimeOut instead of a toast,
     * and no reconnect is started.
     */
    fun addAllDevice(devList: List<MGDeviceBean>) {
        addDeviceDisposable?.dispose()
        addDeviceDisposable = null
        mView.showProgress("设备正在入网..")
        if (AccountUtils.getInstance().isExperience()) {
            // Copying into an ArrayList picks the putDevListToNet overload that posts the beans as
            // they are, with no product-type filtering.
            val list = ArrayList<MGDeviceBean>()
            list.addAll(devList)
            putDevListToNet(list)
        } else {
            MeshUtil.getInstance().addDeviceToMesh(null)
            addDeviceDisposable =
                Observable.just(0).delay(5, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Int> {
                        override fun accept(t: Int?) {
                            mView.hideProgress()
                            mView.addAllTimeOut()
                        }
                    })

        }
    }

    /**
     * Set by addLowPowerBle and cleared once a status for its mac arrives.
     */
    private var mEnterMeshLowPower: MGDeviceBean? = null
    //蓝牙低功耗入网
    fun addLowPowerBle(device: MGDeviceBean) {
        // Set before the mesh call so that the status callback can match the device by its
        // address.
        mEnterMeshLowPower = device
        addDeviceDisposable?.dispose()
        addDeviceDisposable = null
        mView.showProgress("设备正在入网..")
        if (AccountUtils.getInstance().isExperience()) {
            addDeviceDisposable =
                Observable.just(0).delay(1, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Int> {
                        override fun accept(t: Int?) {
                            putDevListToNet(arrayListOf(device))
                        }
                    })
        } else {
            MeshUtil.getInstance().addDeviceToMesh(device)
            addDeviceDisposable =
                Observable.just(0).delay(5, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Int> {
                        override fun accept(t: Int?) {
                            mView.showToast("设备入网超时")
                            reConnectMesh()
                        }
                    })

        }
    }
    //蓝牙入网状态
    fun addSignDeviceStatus(mac: String, status: Int) {
        // Cancels the join timeout. The remembered low-power device is posted only on success and
        // is then forgotten, and the mesh is always reconnected.
        LogUtils.e("addSignDeviceStatus>>")
        // Stops the 5 s timeout, since a status, good or bad, has arrived.
        addDeviceDisposable?.dispose()
        addDeviceDisposable = null
        mView.showToast(if (status == Util.PL_OK) "设备入网成功" else "设备入网失败")
        val enterMesh = mEnterMeshLowPower
        // A status for a different mac leaves the remembered device in place, still waiting for
        // its own status.
        if (enterMesh != null && enterMesh.address == mac) {
            mEnterMeshLowPower = null
            if (status == Util.PL_OK) putDevListToNet(arrayListOf(enterMesh))
        }
        // Runs after every status and replaces the timer just cleared with the 3 s reconnect
        // delay.
        reConnectMesh()
    }

    /**
     * Saves the move on the server and, only on code 200, goes on to the mesh move. Progress stays
     * shown on that path, because requestComplete does nothing and moveToRoomOnMesh hides it
     * later.
     */
    fun moveToRoomOnNet(roomBean: RoomBean, isNewDevice: Boolean) {
        //检测是否有没有入网的设备
        for (mgDeviceBean in mView.moveDeviceList) {
            // A negative id marks a device not yet stored on the server, so the whole move stops
            // before any request.
            if (mgDeviceBean.id < 0) {
                mView.showErr("数据已更新，请先下拉刷新数据")
                return
            }
        }
        deviceModel.moveDeviceToRoom(
            roomBean,
            mView.moveDeviceList,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    this@DeviceManagerPresenter.addDisposable(d)
                    mView.showProgress("正在移动设备...")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "设备移动失败..")
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        moveToRoomOnMesh(roomBean, isNewDevice)
                    } else {
                        mView.showErr(result.msg)
                        mView.hideProgress()
                    }
                }

                override fun requestComplete() {
                }
            })
    }

    //移动分组接口,需要等待每一个设备的分组消息发送完毕，接口需要做延时处理
    private var isMoveRoom = false//是否移动房间中
    fun moveToRoomOnMesh(roomBean: RoomBean, isNewDevice: Boolean) {
        MeshUtil.getInstance().allDevInMesh.size
        val devices = Observable.fromIterable(mView.moveDeviceList)
        val interval = Observable.interval(10, TimeUnit.MILLISECONDS)
        // Zip pairs each device with one interval tick, so DeviceUtil.moveToRoom runs once per
        // device about 10 ms apart. For example, three devices go out at about 10, 20 and 30 ms.
        // The stream completes when the device list runs out, which also ends the interval.
        Observable.zip(devices, interval, MoveToRoomOnMeshZipper(roomBean, isNewDevice))
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {
                override fun onComplete() {
                    // Progress is not hidden here; the debounce started in onSubscribe hides it
                    // and reports success.
                    checkMeshGroupName(roomBean)
                }

                override fun onSubscribe(d: Disposable) {
                    this@DeviceManagerPresenter.addDisposable(d)
                    isMoveRoom = true
                    onMoveGroupChange()
                }

                override fun onNext(t: Boolean) {
                }

                override fun onError(e: Throwable) {
                    mView.hideProgress()
                }
            })
    }

    //检查分组名称是否与房间名称一致
    fun checkMeshGroupName(roomBean: RoomBean) {
        if (roomBean.roomName != MeshUtil.getInstance().getGroupName(roomBean.roomGroupId)) {
            MeshUtil.getInstance().setGroupName(roomBean.roomGroupId, roomBean.roomName)
            return
        }
        if (roomBean.roomName != MeshUtil.getInstance().getGroupName(roomBean.lightGroupId)) {
            MeshUtil.getInstance().setGroupName(roomBean.lightGroupId, roomBean.roomName)
            return
        }
        if (roomBean.roomName != MeshUtil.getInstance().getGroupName(roomBean.curtainsGroupId)) {
            MeshUtil.getInstance().setGroupName(roomBean.curtainsGroupId, roomBean.roomName)
            return
        }
    }

    @Synchronized
    //这个方法调用1s后，没有再次调用，认定设备移动完毕
    fun onMoveGroupChange() {
        if (isMoveRoom) {
            LogUtils.e("onMoveGroupChange>>", "onMoveGroupChange=" + isMoveRoom)
            moveGroupDisposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            moveGroupDisposable =
                Observable.just(0).delay(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Int> {
                        override fun accept(t: Int?) {
                            isMoveRoom = false
                            mView.hideProgress()
                            mView.moveGroupSuccess()
                        }
                    })


        }
    }

    fun putDevListToNet(devList: List<DeviceBean>) {
        // Drops devices whose product attributes give DeviceType.unable; if none remain, no
        // request is sent.
        val list = devList.filter {
            ProductAttrUtil.getInstance().getProductAttr(it.productId, it.companyId).deviceType != DeviceType.unable
        }
        if (list.isEmpty()) return
        val mgDevList = ArrayList<MGDeviceBean>()
        for (deviceBean in list) {
            // Wraps each remaining DeviceBean so the list can go to the overload below.
            mgDevList.add(MGDeviceBean(deviceBean))
        }
        putDevListToNet(mgDevList)
    }

    fun putDevListToNet(putList: ArrayList<MGDeviceBean>) {
        // Posts the devices under the current mesh id. Progress is hidden on completion or on
        // error.
        deviceModel.putDevice(
            MeshUtil.getInstance().meshId,
            putList,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    this@DeviceManagerPresenter.addDisposable(d)
                }

                override fun requestError(throwable: Throwable) {
                    mView.hideProgress()
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    // Only experience accounts are told of success here.
                    if (AccountUtils.getInstance().isExperience()) mView.addDeviceSuccess()
                }

            })
    }

    /*
    *
    * 设备入网后，要重新连接mesh网络
    * */
    fun reConnectMesh() {
        mView.showProgress("重连mesh网络...")
        addDeviceDisposable?.dispose()
        // Replaces any pending join timeout, so that timeout cannot fire during the reconnect;
        // after 3 s the progress is hidden and MeshUtil reconnects.
        addDeviceDisposable =
            Observable.just(0).delay(3, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(t: Int?) {
                        mView.hideProgress()
                        MeshUtil.getInstance().reConnectMesh()
                    }
                })
    }

    override fun detachView() {
        // These two timers are kept in fields, not given to addDisposable, so they are disposed
        // here before the base detach.
        addDeviceDisposable?.dispose()
        moveGroupDisposable?.dispose()
        super.detachView()
    }


}
