/*
 * Shows the user's devices grouped by floor and room, and sends remove-from-room and drag-sort
 * requests, reporting each outcome to the IDMMyDevice view. Each request goes through deviceModel
 * with a BaseRequestBack callback. The callback registers its Disposable through addDisposable
 * before the call and hides progress on completion. Only a result code of 200 counts as success; a
 * thrown error shows its message or a fixed fallback, and any other code shows result.msg.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IDMMyDevice
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

class DMMyDevicePresenter : CommonDevPresenter<IDMMyDevice>() {
    private var refreshDisposable: Disposable? = null

    /**
     * 获取所有设备列表
     */
    fun getAllDeviceInRoom() {
        // Fetches every floor of the current mesh. The reply's data is read as a map whose
        // floorList entry is a list of FloorBean, and that list goes through
        // AccountUtils.filterDataFromFloor before use. A missing floorList is replaced by an empty
        // list.
        deviceModel.getDeviceListInRoom(MeshUtil.getInstance().meshId,null,mView.mContext(),object :BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"设备信息获取失败")
            }

            override fun requestComplete() {
                // No progress is shown before this request, but hideProgress still runs on
                // completion.
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code==200){
                    (result.data as Map<String,Any>?)?.let {
                        // If data is null the let block is skipped, so setList is never called and
                        // the view keeps its current list.
                        val allDevices = arrayListOf<MGDeviceBean>()

                        val list = AccountUtils.getInstance()
                            .filterDataFromFloor((it["floorList"] as List<FloorBean>?)?.toMutableList()?: arrayListOf())

                        for (floorBean in list) {
                            // Every floor reaches the view collapsed.
                            floorBean.isExpanded = false

                            for(roomBean in floorBean.roomList) {
                                // Rooms without devices are left as they are. For other rooms, the
                                // device list is rebuilt in place into the rows the view displays.
                                if(roomBean.deviceList.isNotEmpty()){
                                    val finalDevList = arrayListOf<MGDeviceBean>()
                                    for (device in roomBean.deviceList) {
                                        allDevices.add(device)
                                        //是分控模式
                                        if(device.isUnitMode){
                                            // In unit mode the device itself is not listed. Each
                                            // of its loops gets a back-reference to it and is
                                            // listed in its place, so a device with 3 loops
                                            // becomes 3 rows.
                                            for (loop: LoopBean in device.loopList) {
                                                loop.device = device
                                            }
                                            finalDevList.addAll(device.loopList)
                                        } else {
                                            //非分控模式
                                            //多回路
                                            if(device.loopList.size>1){
                                                //设置设备信息
                                                for (loop: LoopBean in device.loopList) {
                                                    // With more than one loop, the device stays a single
                                                    // entry and its loops become its child nodes, each
                                                    // carrying the device info.
                                                    loop.setDeviceInfo(device)
                                                }
                                                device.childNote = device.loopList
                                                finalDevList.add(device)
                                            }
                                            //单设备
                                            else{
                                                finalDevList.add(device)
                                            }
                                        }
                                    }
                                    roomBean.deviceList.clear()
                                    // Entries whose deviceBean is set sort before those where it
                                    // is null. sortedWith is stable, so the order inside each
                                    // group is kept; for example, [A(null), B(set), C(null)]
                                    // becomes [B, A, C].
                                    roomBean.deviceList.addAll(finalDevList.sortedWith(Comparator { o1, o2->
                                        (o1.deviceBean==null).compareTo(o2.deviceBean==null)
                                    }))
                                }

                            }
                        }

                        mView.setList(list)

                    }

                }else{
                    mView.showErr(result.msg)
                }
            }

        })
    }

    /**
     * 将device移出房间
     */
    fun removeFormRoom(mgDevice: MGDeviceBean){

        deviceModel.removeFormRoom(mgDevice,mView.mContext(),object : BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在将设备移出房间...")
            }

            override fun requestError(throwable: Throwable) {
               mView.showErr(throwable.message?:"移除失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code==200){
                    // removeFromRoomSuccess receives the same MGDeviceBean instance that was
                    // passed in.
                    mView.removeFromRoomSuccess(mgDevice)
                }else{
                    mView.showErr(result.msg)
                }
            }

        })
    }

    /**
     * 拖动排序
     */
    fun dragToSort(dev: MGDeviceBean, replaceItem: MGDeviceBean) {
        // Sends the moved device together with the item it replaced. Success needs no view update.
        // A thrown error and a non-200 code both call sortError after showing the message.
        deviceModel.updateDeviceSort(dev,replaceItem,mView.mContext(),object : BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgressWithoutBg("")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "移动失败")
                mView.sortError()
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                } else {
                    mView.showErr(result.msg)
                    mView.sortError()
                }
            }

        })
    }
}
