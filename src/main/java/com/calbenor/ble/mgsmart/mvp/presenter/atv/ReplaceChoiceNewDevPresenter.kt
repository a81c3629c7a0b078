/*
 * Requests the mesh devices that are not assigned to a room and keeps only those that can replace
 * the device the view reports as old. The request's disposable is added through addDisposable at
 * the start, failures and non-200 codes are shown as error messages, and the progress indicator is
 * hidden when the request completes.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceChoiceNewDev
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

class ReplaceChoiceNewDevPresenter : BasePresenter<IReplaceChoiceNewDev>(){
    private var refreshDisposable: Disposable? = null

    private val deviceModel = DeviceModel()

    fun getNewDeviceList() {
        deviceModel.getDeviceListNoRoom(MeshUtil.instance.meshId,mView.mContext(), object : BaseRequestBack<Any?>(){
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"设备信息获取失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            @Suppress("UNCHECKED_CAST")
            override fun requestSuccess(result: ResultBean<Any?>) {
                if (result.code == 200) {
                    // The filtered result is built in a fresh list, so the list parsed from the
                    // response is left unchanged.
                    val rsList = mutableListOf<MGDeviceBean>()
                    val dataMap = result.data as Map<String, *>?
                    val deviceList = dataMap?.get("deviceList") as MutableList<MGDeviceBean>? ?: mutableListOf()
                    for (mgDevice in deviceList) {
                        // A candidate must have the same device type as the old device and a
                        // non-null deviceBean. For example, if the old device is a switch, another
                        // switch with a null deviceBean is dropped. getOldDevice is called once
                        // per item.
                        if (mgDevice.productAttr.deviceType == mView.getOldDevice().productAttr.deviceType && mgDevice.deviceBean != null) {
                            rsList.add(mgDevice)
                        }
                    }
                    // Called even when nothing matches, so the view can receive an empty list.
                    mView.onDataReceiver(rsList)
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }
}
