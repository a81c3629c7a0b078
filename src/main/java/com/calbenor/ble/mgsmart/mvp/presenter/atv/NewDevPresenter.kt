/*
 * Runs the screen that adds new devices to a mesh. It loads from the server the mesh's devices
 * that have no room yet, keeps one entry per loop for unit-mode devices, and builds a tree of
 * types and products with counts for the left list. The right list shows the devices under the
 * selected node. Each add method starts a mesh join through MeshUtil and sets one shared timeout,
 * which addSignDeviceStatus cancels when the mesh reports a result. Devices found in the mesh but
 * not on the server, and newly joined ones, go through putDeviceToNet, which reloads the list when
 * it succeeds. For experience accounts the mesh step is skipped and devices go straight to the
 * server.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import android.text.TextUtils
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.adapter.DeviceTypeBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.ProductAttrBean
import com.calbenor.ble.mgsmart.model.network.ApiException
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.INewDevice
import com.calbenor.ble.mgsmart.mvp.presenter.fgm.CommonDevPresenter
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import com.ralrirex.connectedmesh.lib.util.Util
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class NewDevPresenter : CommonDevPresenter<INewDevice>() {

    //暂存新发现的蓝牙低功耗模式设备 ，用于上网后自动入网，置空时表示操作完成
    private var mEnterMeshLowPower: MGDeviceBean? = null
    /**
     * Set in addSignDeviceStatus when the joined low-power device is a panel. pingLowPower reads
     * it and clears it once that device shows up in mNewDevList.
     */
    private var mLowerPanelMac: String? = null //暂存当前寻路的低功耗面板

    //左侧列表数据
    private var mDevTypeList: MutableList<DeviceTypeBean> = ArrayList()
    //右侧展示列表数据
    private var mNewDevList: MutableList<MGDeviceBean> = ArrayList()

    /**
     * One timeout timer shared by addSignDevice, addAllDevice and addLowPowerBle. Each of them
     * disposes the previous timer first, so only the latest add can time out, and
     * addSignDeviceStatus disposes it when a result arrives.
     */
    private var addDeviceDisposable: Disposable? = null

    /**
     * Index 0 must stay the "all types" node with key "-1". resetDevTypeCount and filterDeviceList
     * depend on both. DeviceType.unable gets no node.
     */
    init {
        val all = DeviceTypeBean("-1", "所有类型")
        mDevTypeList.add(all)
        // Every other DeviceType constant gets a top-level node, in enum declaration order, so the
        // order of the left list follows the enum.
        for (item in DeviceType.values()) {
            if (item != DeviceType.unable)
                mDevTypeList.add(
                    DeviceTypeBean(
                        item.key, item.nickname
                    )
                )
        }
    }


    /**
     * Shows the current tree at once, counts included, and then starts two independent async jobs:
     * the server reload, and the check of the mesh against the server that may push missing
     * devices.
     */
    fun iniData() {
        mView.setLeftList(mDevTypeList)
        getNewDeviceFromService()
        compareMeshDevList()
    }

    fun getNewDeviceFromService() {
        // Replaces mNewDevList only when the reply code is 200 and data is not null. Any other
        // reply leaves the list and the view unchanged, and progress is hidden in requestComplete
        // in every case.
        deviceModel.getDeviceListNoRoom(
            MeshUtil.getInstance().meshId,
            mView.mContext(),
            object : MyRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        // The casts are unchecked, so the reply is expected to be a map whose
                        // "deviceList" entry holds MGDeviceBean items.
                        val dataMap: Map<String, Any>? = result.data as Map<String, Any>?
                        if (dataMap != null) {
                            mNewDevList.clear()
                            val dList: List<MGDeviceBean>? =
                                dataMap.get("deviceList") as List<MGDeviceBean>?
                            if (dList != null) {
                                for (mgDevice in dList) {
                                    // A unit-mode device adds one LoopBean per loop, and each loop
                                    // links back to its parent. The parent itself is not added.
                                    // For example, a unit-mode device with 3 loops adds 3 entries,
                                    // and one with a null loopList adds none.
                                    if (mgDevice.isUnitMode) {
                                        val lList: List<LoopBean>? = mgDevice.loopList
                                        if (lList != null)
                                            for (loop in lList) {
                                                loop.device = mgDevice
                                                mNewDevList.add(loop)
                                            }
                                    } else {
                                        mNewDevList.add(mgDevice)
                                    }
                                }
                            }
                            // sortBy is stable, so entries with equal sortKeyByNew keep the order
                            // the server sent.
                            if (mNewDevList.size > 1)
                                mNewDevList.sortBy { it.sortKeyByNew() }
                            resetDevTypeCount()
                            mView.onNewDataListChange()
                        }
                    }
                }

                override fun requestError(t: Throwable) {
                    super.requestError(t)
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestBefore(disposable: Disposable) {
                    addDisposable(disposable)
                }
            })
    }

    /**
     * Rebuilds the tree in three passes that must run in this order. First it zeroes every node
     * and calls resetNotes. Next it adds a product child for each distinct productId under the
     * matching type node and counts devices on it. Last it sets each type node's count to the sum
     * of its children.
     */
    fun resetDevTypeCount() {
        for (typeBean in mDevTypeList) {
            typeBean.count = 0
            typeBean.resetNotes()
        }
        (mDevTypeList[0]).let {
            // Node 0 gets the total number of entries, including devices whose type matches no
            // node.
            it.count = (mNewDevList.size)
        }
        var proBean: DeviceTypeBean?
        for (mgDevice in mNewDevList){
            // A device is matched through deviceType.key. A device whose key matches no node
            // counts only toward node 0.
            val typeBean = mDevTypeList.filter { it.deviceType == mgDevice.deviceType.key }.firstOrNull()
            if(typeBean!=null){
                // Finds an existing product child with the same productId, or creates one named
                // through getProductName. If childNode is null, add does nothing, so the count
                // lands on a node that is not in the tree.
                proBean = typeBean.childNode?.filter { it is DeviceTypeBean && it.productId == mgDevice.productId }?.firstOrNull() as DeviceTypeBean?
                if (proBean == null) {
                    val proName = getProductName(typeBean.deviceType, mgDevice.productId)
                    proBean = DeviceTypeBean(
                        typeBean.deviceType,
                        proName,
                        mgDevice.productId
                    )
                    typeBean.childNode?.add(proBean)
                }
                // Example: under one type, two devices with productId 5 and one with productId 7
                // give children with counts 2 and 1, and the type node gets 3 in the next loop.
                proBean.count += 1
            }
        }

        // A type node's count comes only from its children, so this loop depends on the zeroing
        // and child counting above.
        for (typeBean in mDevTypeList){
            typeBean.childNode?.forEach {
                typeBean.count += (it as DeviceTypeBean).count
            }
        }
        mView.setLeftList(mDevTypeList)
    }

    private fun getProductName(devType: String, productId: Int): String {
        // A key that matches no DeviceType falls back to DeviceType.unable before AppCommUtil
        // looks up the product name.
        val deviceType = DeviceType.values().filter {
            it.key == devType
        }.firstOrNull()?:DeviceType.unable
        return AppCommUtil.getProductName(deviceType,productId)
    }

    /**
     * Builds a new list on each call, so the view never holds mNewDevList itself. Key "-1" shows
     * everything. A level 0 node matches on productAttr's type key, a level 1 node also matches
     * productId, and any other level gives an empty list.
     */
    fun filterDeviceList(type: DeviceTypeBean) {
        val list: MutableList<MGDeviceBean> = ArrayList()
        if (type.deviceType == "-1") {
            list.addAll(mNewDevList)
        } else if (type.level == 0) {
            list.addAll(mNewDevList.filter {
                type.deviceType == it.productAttr.deviceType.key
            })
        } else if (type.level == 1) {
            list.addAll(mNewDevList.filter {
                type.deviceType == it.productAttr.deviceType.key && it.productId == type.productId
            })
        }
        mView.setDevList(list)
    }

    //将设备移动至房间
    fun moveRoom(devList: List<MGDeviceBean>, roomBean: RoomBean) {
        // On code 200 the whole screen reloads through iniData, and the moved devices drop out of
        // the list that way. Otherwise the server message is shown. Progress is shown in
        // requestBefore and hidden on error and on complete.
        deviceModel.moveDeviceToRoom(
            roomBean,
            devList,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        iniData()
                    } else {
                        mView.showErr(result.msg)
                    }
                }

                override fun requestError(t: Throwable) {
                    mView.showErr(t.message ?: "设备移动失败..")
                    mView.hideProgress()
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestBefore(disposable: Disposable) {
                    addDisposable(disposable)
                    mView.showProgress("正在移动设备...")
                }
            })
    }


    /*
    添加单个蓝牙普通设备
     */
    fun addSignDevice(device: MGDeviceBean) {
        // Cancels a timeout left over from an earlier add, so it cannot fire toast and reconnect
        // during this one.
        if (addDeviceDisposable != null) {
            addDeviceDisposable!!.dispose()
            addDeviceDisposable = null
        }
        mView.showProgress("设备正在入网..")
        // Experience accounts skip the mesh and push the device to the server on the main thread
        // after a 1-second delay.
        if (AccountUtils.getInstance().isExperience()) {
            val tempList: MutableList<MGDeviceBean> = ArrayList()
            tempList.add(device)
            addDeviceDisposable = Observable
                .just(0)
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe { putDeviceToNet(tempList) }
        } else {
            // Starts the mesh join and arms a 5-second timeout. If addSignDeviceStatus has not
            // disposed it by then, a timeout toast is shown and the mesh reconnects.
            MeshUtil.getInstance().addDeviceToMesh(device)
            addDeviceDisposable = Observable
                .just(0)
                .delay(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView.showToast("设备入网超时")
                    reConnectMesh()
                }
            addDisposable(addDeviceDisposable!!)
        }
    }

    /*
    添加当前网络搜路到的所有设备
     */
    fun addAllDevice(devList: MutableList<MGDeviceBean>) {
        if (addDeviceDisposable != null) {
            addDeviceDisposable!!.dispose()
            addDeviceDisposable = null
        }
        mView.showProgress("设备正在入网..")
        if (AccountUtils.getInstance().isExperience()) {
            val tempList: MutableList<MGDeviceBean> = ArrayList()
            tempList.addAll(devList)
            putDeviceToNet(tempList)
        } else {
            // Calls addDeviceToMesh with null, not with one device. On timeout it only hides
            // progress and tells the view through onAddAllTimeOut, with no reconnect. In
            // experience mode the whole list goes to the server at once, with no delay.
            MeshUtil.getInstance().addDeviceToMesh(null)
            addDeviceDisposable = Observable
                .just(0)
                .delay(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView.hideProgress()
                    mView.onAddAllTimeOut()
                }
        }
    }

    /*
    添加单个面板模式设备
     */
    fun addLowPowerBle(device: MGDeviceBean) {
        // Stored before anything else, so the later status callback and onLowPowerDeviceFound can
        // match this device by address. The rest follows addSignDevice.
        mEnterMeshLowPower = device
        if (addDeviceDisposable != null) {
            addDeviceDisposable!!.dispose()
            addDeviceDisposable = null
        }
        mView.showProgress("设备正在入网..")
        if (AccountUtils.getInstance().isExperience()) {
            val tempList: MutableList<MGDeviceBean> = ArrayList()
            tempList.add(device)
            addDeviceDisposable = Observable
                .just(0)
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe { putDeviceToNet(tempList) }
        } else {
            MeshUtil.getInstance().addDeviceToMesh(device)
            addDeviceDisposable = Observable
                .just(0)
                .delay(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mView.showToast("设备入网超时");
                    reConnectMesh()
                }
            addDisposable(addDeviceDisposable!!)
        }
    }

    /*
    对比当前mesh内push的设备，与联网的数据做对比
     */
    private var checkDeviceDisposable: Disposable? = null

    /**
     * Disposes a check still in progress before starting another. For every device reported by the
     * local mesh, it looks for a server device with the same address. Unmatched devices get their
     * product's default group, gateways are also switched to offline mode, and the collected list
     * goes to putDeviceToNet on the main thread.
     */
    fun compareMeshDevList() {
        if (checkDeviceDisposable != null)
            checkDeviceDisposable!!.dispose()
        deviceModel.getAllDevice(MeshUtil.getInstance().meshId)
            .subscribeOn(Schedulers.newThread())
            .flatMap {
                val newList: MutableList<MGDeviceBean> = ArrayList()
                // A non-200 reply throws into onError, which does nothing, so nothing is pushed.
                if (it.code != 200) {
                    throw ApiException(it.msg)
                } else {
                    // When isPingAllSuccess is false, an empty list is emitted, and the size
                    // filter below drops it, so nothing is pushed.
                    if (!MeshUtil.getInstance().isPingAllSuccess) {
                        return@flatMap Observable.just(newList)
                    }
                    val data = it.data
                    val serverList: ArrayList<MGDeviceBean> =
                        data?.get("deviceList") as ArrayList<MGDeviceBean>? ?: ArrayList()
                    val localList: List<DeviceBean> =
                        MeshUtil.getInstance().allDevInMesh
                    var serBean: MGDeviceBean?
                    for (locBean in localList) {
                        serBean =
                            serverList.filter { m -> m.address == locBean.btAddrStr }.firstOrNull()
                        if (serBean == null) {
                            val pAttr: ProductAttrBean =
                                ProductAttrUtil.getInstance().getProductAttr(
                                    locBean.productId,
                                    locBean.companyId
                                )
                            MeshUtil.getInstance().setGroup(locBean, pAttr.defGroup)
                            val devBean = MGDeviceBean(locBean)
                            newList.add(devBean)
                            if (pAttr.deviceType == DeviceType.gateway) {
                                MeshUtil.getInstance().setGatewayOfflineMode(devBean)
                            }
                        } else {
                            // Removing the matched entry lets each server device match at most one
                            // local device. For example, with server A,B and local A,A,C, the
                            // first A matches, while the second A and C are treated as new.
                            serverList.remove(serBean)
                        }
                    }
                    Observable.just<MutableList<MGDeviceBean>>(newList)
                }
            }
            .filter { it.size > 0 }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MutableList<MGDeviceBean>> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    checkDeviceDisposable = d
                }

                override fun onNext(t: MutableList<MGDeviceBean>) {
                    putDeviceToNet(t)
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /*
    收到添加设备返回，主要用于刷新添加超时
     */
    fun addSignDeviceStatus(mac: String, status: Int) {
        // Runs whatever the status is. It cancels the timeout, shows success only when status
        // equals Util.PL_OK, and always reconnects the mesh.
        if (addDeviceDisposable != null) {
            addDeviceDisposable!!.dispose()
            addDeviceDisposable = null
        }
        mView.showToast(if (status == Util.PL_OK) "设备入网成功" else "设备入网失败")
        reConnectMesh()
        // The pending low-power device is pushed to the server even when the status is a failure.
        // It is not cleared here, so onLowPowerDeviceFound can still fill in its app id and
        // version later.
        if (mEnterMeshLowPower != null && mEnterMeshLowPower!!.address == mac) {
            val proAttr = mEnterMeshLowPower!!.productAttr
            if (proAttr.deviceType == DeviceType.panel) {
                mLowerPanelMac = mac
            }
            val tempList: MutableList<MGDeviceBean> = ArrayList()
            tempList.add(mEnterMeshLowPower!!)
            putDeviceToNet(tempList)
        }
    }

    /*
  开启低功耗模式ping
   */
    fun pingLowPower() {
        // Pings all low-power devices for 5 seconds. The stop is registered through addDisposable.
        MeshUtil.getInstance().startPingLowPowerAll()
        val disposable = Observable.just(0).delay(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { MeshUtil.getInstance().stopPingLowerPowerAll() }
        addDisposable(disposable)
        // The hint is shown only once the panel is in the loaded list. Otherwise the MAC stays set
        // and a later call shows the hint instead.
        if (mLowerPanelMac != null) {
            val dev: MGDeviceBean? =
                mNewDevList.filter { it.address == mLowerPanelMac }.firstOrNull()
            if (dev != null) {
                mView.showLoweSetHint(dev)
                mLowerPanelMac = null
            }
        }
    }

    /*
  底层发现低功耗模式设备返回 ，发送到服务器
   */
    fun onLowPowerDeviceFound(
        btAddr: String?,
        appid: Int,
        verMajor: Int,
        verMinor: Int,
        companyId: Int,
        productId: Int,
        apperance: Int
    ) {
        // Acts only for the pending device with the same address. It copies the app id and version
        // numbers onto it and syncs it to the server, with an empty success handler.
        if (mEnterMeshLowPower != null && mEnterMeshLowPower!!.address == btAddr) {
            mEnterMeshLowPower!!.appId = appid
            mEnterMeshLowPower!!.versionMajor = verMajor
            mEnterMeshLowPower!!.versionMinor = verMinor
            MeshUtil.getInstance().startPingLowPowerAll()
            val tempList: MutableList<MGDeviceBean> = ArrayList()
            tempList.add(mEnterMeshLowPower!!)
            // syncDevListInfo may return null. In that case nothing is sent, but the pending
            // device is still cleared below.
            deviceModel.syncDevListInfo(tempList)?.subscribeOn(Schedulers.newThread())
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                    MyObserver(
                        mView.mContext(),
                        object : MyRequestBack<Any>() {
                            override fun requestSuccess(result: ResultBean<Any>) {
                            }
                        })
                )
            mEnterMeshLowPower = null
            MeshUtil.getInstance().stopPingLowerPowerAll()
        }
    }
    //region 增加到服务器
    /*
    将设备信息push到服务器
     */
    fun putDeviceToNet(devList: List<MGDeviceBean>) {
        // Devices whose product attributes resolve to DeviceType.unable are dropped, and an error
        // with their identifiers is shown for each one. If none remain, no request is sent.
        val useList: MutableList<MGDeviceBean> = ArrayList()
        for (device in devList) {
            var match = true
            if (ProductAttrUtil.getInstance().getProductAttr(device.productId, device.companyId)
                    .deviceType == DeviceType.unable
            ) {
                match = false
                // The error is posted through the main-thread scheduler, so it reaches the view
                // from whichever thread called this method.
                Observable.just(0).observeOn(AndroidSchedulers.mainThread()).subscribe {
                    mView.showErr(
                        "未知设备:address=" + device.address + " appId:" + device.appId + "  pId:" + device.productId + " cId:" + device.companyId + " unitSize:" + device.deviceBean?.unitInfoList?.size
                    )
                }
            }
            if (match) {
                useList.add(device)
            }
        }
        if (useList.isEmpty()) return
        deviceModel.putDevice(
            MeshUtil.getInstance().meshId,
            useList,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    // On code 200 the list is reloaded from the server, which refreshes the
                    // counts. On 400 only the server message is shown, and other codes are ignored
                    // apart from hiding progress.
                    if (result.code == 200) {
                        getNewDeviceFromService()
                    } else if (result.code == 400) {
                        mView.showToast(result.msg)
                    }
                }

                override fun requestError(t: Throwable) {
                    mView.hideProgress()
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestBefore(disposable: Disposable) {
                }
            })
        val noNames = ArrayList<MGDeviceBean>()
        for (dev in devList) {
            if (dev.deviceBean != null && TextUtils.isEmpty(dev.deviceBean.deviceName)){
                noNames.add(dev)
            }
        }
    }

    //endregion

    //更新设备名称
    fun updateDevice(deviceBean: MGDeviceBean, room: RoomBean?, newName: String) {
        // On code 200 it updates the AI entity and the mesh change time, renames the loop's
        // unitName or the device's deviceName, and renames the device in the mesh. Any other code
        // only shows the message.
        deviceModel.updateDevice(
            deviceBean,
            newName,
            room,
            mView.mContext(),
            object : MyRequestBack<Any>() {
                override fun requestBefore(disposable: Disposable) {
                    super.requestBefore(disposable)
                    addDisposable(disposable)
                    mView.showProgress("正在修改设备...")
                }

                override fun requestSuccess(resultBean: ResultBean<Any>) {
                    if (resultBean.code == 200) {
                        AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
                        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
                        if (deviceBean is LoopBean)
                            deviceBean.unitName = newName
                        else
                            deviceBean.deviceName = newName
                        MeshUtil.getInstance().setDeviceName(deviceBean, newName)
                        // Without a room, only the renamed item is refreshed. With a room, the
                        // device leaves the new-device list and the counts are rebuilt before
                        // DeviceUtil.moveToRoom runs.
                        if (room == null) {
                            mView.updateNameSuccess(deviceBean)
                        } else {
                            mNewDevList.remove(deviceBean)
                            resetDevTypeCount()
                            mView.onNewDataListChange()
                        }
                        if (room != null)
                            DeviceUtil.moveToRoom(deviceBean, room, true)
                    } else {
                        mView.showErr(resultBean.msg)
                    }
                }

                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }
            })
    }

    fun delDevice(deviceBean: MGDeviceBean) {
        // Codes 200 and 400 both count as success: every entry with the device's address is
        // removed locally and in the mesh. The reply is then delayed 2 seconds before the success
        // handlers run. Any other code throws an ApiException into MyObserver.
        deviceModel.delDevice(MeshUtil.getInstance().meshId, deviceBean)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                if (it.code == 200 || it.code == 400) {
                    mNewDevList.removeAll(mNewDevList.filter { m -> m.address == deviceBean.address })
                    MeshUtil.getInstance().delDevice(deviceBean)
                    return@flatMap Observable.just(it)
                        .delay(2, TimeUnit.SECONDS)
                } else {
                    throw ApiException(it.msg)
                }
            }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                MyObserver(
                    mView.mContext(),
                    object : MyRequestBack<Any>() {
                        override fun requestBefore(disposable: Disposable) {
                            super.requestBefore(disposable)
                            mView.showProgress("正在删除设备...")
                        }

                        override fun requestComplete() {
                            super.requestComplete()
                            mView.hideProgress()
                        }

                        override fun requestSuccess(resultBean: ResultBean<Any>) {
                            mView.onDelSuccess(deviceBean)
                            mView.showToast("设备删除成功!")
                            val type = deviceBean.deviceType
                        }
                    })
            )
    }

    /**
     * Shows progress first, then asks MeshUtil to reconnect. Callers use it after each add result
     * and after each add timeout except addAllDevice's.
     */
    fun reConnectMesh() {
        mView.showProgress("重连mesh网络...")
        MeshUtil.getInstance().reConnectMesh()
    }
}
