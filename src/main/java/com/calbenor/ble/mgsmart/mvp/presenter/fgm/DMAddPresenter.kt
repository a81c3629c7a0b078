/*
 * Builds the list of devices that have no room by merging what the server reports with what the
 * local mesh knows, and keeps both sides in step. getNetList loads the server list, flattens
 * unit-mode devices into their loops and hands the sorted result to the view, while getAllDevice
 * uploads mesh devices the server lacks through putDeviceToNet. Rename, room moves and deletion go
 * through the device model first and update local mesh state only after a success code.
 * Cancellable work is tracked through addDisposable or the disposable fields, which detachView
 * clears.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IDMAdd
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * Presenter behind the IDMAdd view; mView must be attached before any method runs, since every
 * callback reports back through it.
 */
@Deprecated("废弃")
class DMAddPresenter : CommonDevPresenter<IDMAdd>() {

    /**
     * The isLoading flag drops repeated calls while a list request is in flight; the flag is
     * cleared only in requestComplete.
     */
    fun getNetList() {
        if (isLoading) return
        isLoading = true
        // Starts the server-versus-mesh check alongside the list request, so missing devices can
        // be uploaded while the list loads.
        getAllDevice()
        deviceModel.getDeviceListNoRoom(
            MeshUtil.getInstance().meshId,
            mView.mContext(),
            object : MyRequestBack<Any?>() {
                override fun requestBefore(d: Disposable) {
                    addDisposable(d)
                    mView.onGetListBefore()
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                }

                override fun requestComplete() {
                    mView.hideProgress()
                    isLoading = false
                }

                override fun requestSuccess(result: ResultBean<Any?>) {
                    if (result.code == 200) {
                        // The payload is cast without checking, so an unexpected shape surfaces as
                        // an error only when the entries are read.
                        val data = result.data as Map<String, List<MGDeviceBean>>?
                        if (data != null) {
                            val list = ArrayList<MGDeviceBean>()
                            data["deviceList"]?.let {
                                it.forEach { dev ->
                                    if (dev.isUnitMode) {
                                        val loopList = dev.loopList
                                        loopList.forEach { loop ->
                                            loop.device = dev
                                            list.add(loop)
                                        }
                                    } else {
                                        list.add(dev)
                                    }
                                }
                            }
                            // Sorting is skipped below two entries. Every entry, loop entries
                            // included, is read through MGDeviceBean.sortKeyByNew.
                            if (list.size > 1) {
                                list.sortBy { it.sortKeyByNew() }
                            }
                            mView.showNoRoomList(list)
                        }
                    }
                }
            })
    }

    private var refreshDisposable: Disposable? = null

    /**
     * Holds the in-flight getAllDevice request, so a new call or detachView cancels the previous
     * one.
     */
    private var checkDeviceDisposable: Disposable? = null

    /**
     * 获取网络上的所有设备
     */
    fun getAllDevice() {
        checkDeviceDisposable?.dispose()
        deviceModel.getAllDevice(
            MeshUtil.getInstance().meshId,
            mView.mContext(),
            object : BaseRequestBack<Map<String, ArrayList<MGDeviceBean>>>() {
                override fun requestBefore(d: Disposable) {
                    checkDeviceDisposable = d
                }

                override fun requestComplete() {
                }

                override fun requestError(throwable: Throwable) {}
                override fun requestSuccess(result: ResultBean<Map<String, ArrayList<MGDeviceBean>>>) {
                    val localList = ArrayList<DeviceBean>()
                    // This branch runs on code 200 or on any non-null data, so a different code
                    // that still carries data is processed too.
                    if (result.code == 200 || result.data != null) {//拿到云端所有设备
                        val netList = result.data?.get("deviceList") ?: ArrayList<MGDeviceBean>()
                        // The upload is skipped unless the mesh ping succeeded, which keeps
                        // devices from being added on a partial view of the mesh.
                        if (!MeshUtil.getInstance().isPingAllSuccess) {
                            return
                        }
                        MeshUtil.getInstance().allDevInMesh.forEach { mDev ->
                            val find = netList.find { mgDev -> mgDev.address == mDev.btAddrStr }
                            if (find == null) {//该设备在网络上不存在，则将该设备上传服务器,再刷新设备列表
                                val pAttr =
                                    ProductAttrUtil.getInstance()
                                        .getProductAttr(mDev.productId, mDev.companyId)
                                // A device about to be uploaded is first put into its product's
                                // default group.
                                MeshUtil.getInstance().setGroup(mDev, pAttr.defGroup)
                                localList.add(mDev)
                            } else {
                                // Removing the matched server entry means it cannot be matched a
                                // second time by a later mesh device.
                                netList.remove(find)
                            }
                        }
                        if (localList.isNotEmpty()) {
                            putDeviceToNet(localList)
                        }
                    }
                }
            })
    }

    /**
     * Readable from outside but set only by getNetList and its callback.
     */
    var isLoading = false
        private set

    /**
     * 同步设备列表:
     * 对比网络和本地的设备，本地有而网络上没有的设备补进列表
     */
    @Synchronized
    fun syncDeviceList(netList: List<MGDeviceBean>) {
        // Works on copies, so the caller's list and the mesh's noRoomList are left unchanged.
        val devList = ArrayList<MGDeviceBean>()
        devList.addAll(netList)
        val localList = ArrayList<DeviceBean>()
        val allList = ArrayList<MGDeviceBean>()
        localList.addAll(MeshUtil.getInstance().noRoomList)

        for (mgDev in devList) {
            val find = localList.find { lDev ->
                lDev.btAddrStr == mgDev.address
            }
            if (find != null) {//拿到设备
                // After this loop, localList holds only the local devices with no server entry at
                // the same address.
                localList.remove(find)
            }
        }
        allList.addAll(devList)
        if (localList.size > 0) {
            //本地有多余的设备
            localList.forEach {
                val pAttr = ProductAttrUtil.getInstance()
                    .getProductAttr(it.productId, it.companyId)
                // A product that can split loops adds two rows, for loops 0 and 1. For example, 2
                // server devices plus 2 leftover local devices, one of them splittable, give 2 + 2
                // + 1 = 5 rows.
                if (pAttr.canSplitLoop()) {
                    val loop1 = LoopBean(it, 0)
                    loop1.deviceName = loop1.deviceName + "#负载1"
                    val loop2 = LoopBean(it, 1)
                    loop2.deviceName = loop2.deviceName + "#负载2"
                    allList.add(loop1)
                    allList.add(loop2)
                } else {
                    allList.add(MGDeviceBean(it))
                }
            }
        }
        //设备列表排序
        if (allList.size > 1) {
            allList.sortBy { it.sortKeyByNew() }
        }
        mView.showNoRoomList(allList)
    }

    /**
     * 更新设备信息
     * @param newName 设备的新名字
     * @param room 要移入的房间，不移动则为null
     */
    fun updateDevice(deviceBean: MGDeviceBean, room: RoomBean?, newName: String) {
        deviceModel.updateDevice(
            deviceBean, newName, room, mView.mContext(),
            object : MyRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    addDisposable(d)
                    mView.showProgress("正在修改设备...")
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        // The name is changed on the bean and in the mesh only after the server
                        // returns 200, so a failed request leaves local state as it was.
                        deviceBean.apply {
                            this.deviceName = newName
                        }
                        MeshUtil.getInstance().setDeviceName(deviceBean, newName)
                        // A rename keeps the row and refreshes it, while a room move removes the
                        // row, because the device no longer belongs to the no-room list.
                        if (room == null) {
                            mView.updateNameSuccess(deviceBean)
                        } else {
                            mView.removeDevInList(deviceBean)
                        }
                        if (room != null) {
                            DeviceUtil.moveToRoom(deviceBean, room, true)
                            // Posts a refresh event after the local move, so lists listening on
                            // the bus can reload.
                            RxBus.get().post(BusBean(R.id.refresh_my_device_list).setObj(0))
                        }
                    } else {
                        mView.showErr(result.msg)
                    }
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }
            })
    }

    fun delDevice(deviceBean: MGDeviceBean) {
        deviceModel.delDevice(
            MeshUtil.getInstance().meshId,
            deviceBean,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在删除设备...")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "删除失败")
                    mView.hideProgress()
                }

                override fun requestComplete() {
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    // Code 400 is handled the same as 200, and in both cases the progress
                    // indicator is not hidden here.
                    if (result.code == 200 || result.code == 400) {
                        mView.onDelInNetSuccess(deviceBean)
                    } else {
                        mView.showErr(result.msg)
                        mView.hideProgress()
                    }
                }
            })
    }

    private var delDisposable: Disposable? = null
    fun delDeviceInMesh(deviceBean: MGDeviceBean) {
        // Cancels any earlier three-second timer, so only the latest call hides the progress. Two
        // calls made 1 s apart hide it 3 s after the second call.
        delDisposable?.dispose()
        LogUtils.e("设备数量(删除前)>" + MeshUtil.getInstance().allDevInMesh.size + " 是否需要重连>>" + MeshUtil.getInstance().needReConnect())
        mView.showProgress("从Mesh网络中移除设备...")
        // The mesh removal is requested right away; the delay below only controls when progress is
        // hidden and the remaining count is logged.
        MeshUtil.getInstance().delDevice(deviceBean)
        Observable.just(deviceBean)
            .delay(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MGDeviceBean> {
                override fun onSubscribe(d: Disposable) {
                    delDisposable = d
                }

                override fun onNext(t: MGDeviceBean) {
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                    mView.hideProgress()
                    LogUtils.e("设备数量(删除后)>" + MeshUtil.getInstance().allDevInMesh.size)
                }
            })
    }

    /**
     * 将设备上传到服务器
     */
    fun putDeviceToNet(
        devList: List<DeviceBean>
    ) {
        //过一遍，将未知的设备去掉
        val filterList = ArrayList<DeviceBean>()
        devList.forEach {
            val type =
                ProductAttrUtil.getInstance().getProductAttr(it.productId, it.companyId).deviceType
            // Products whose attributes resolve to DeviceType.unable are reported to the view and
            // left out of the upload.
            if (type != DeviceType.unable) {
                filterList.add(it)
            } else {
                mView.showErr(
                    "未知设备:address=" + it.btAddrStr
                            + " appId:" + NumUtils.shortToInt(it.appId)
                            + "  pId:" + NumUtils.shortToInt(it.productId)
                            + " cId:" + NumUtils.shortToInt(it.companyId)
                )
            }
        }
        // If every device was filtered out, no request is sent and nothing is hidden or reported
        // beyond the errors above.
        if (filterList.isEmpty()) {
            return
        }
        val netList = ArrayList<MGDeviceBean>()
        filterList.forEach {
            netList.add(MGDeviceBean(it))
        }
        deviceModel.putDevice(
            MeshUtil.getInstance().meshId,
            netList,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                }

                override fun requestError(throwable: Throwable) {
                    mView.hideProgress()
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        // Code 200 reports success, and code 202 passes the server's macList to
                        // the view; other codes only hide the progress.
                        mView.onSaveDeviceSuccess()
                    } else if (result.code == 202) {
                        if (result.data != null) {
                            val data = result.data as Map<String, List<String>>?
                            data?.get("macList")?.let {
                                mView.onExistMacList(it)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Cancels the delete timer and the pending mesh check, so neither calls back into a detached
     * view.
     */
    override fun detachView() {
        super.detachView()
        delDisposable?.dispose()
        checkDeviceDisposable?.dispose()
    }

}
