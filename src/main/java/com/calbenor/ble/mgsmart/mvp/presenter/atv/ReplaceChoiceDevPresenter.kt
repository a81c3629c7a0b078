/*
 * Requests every device in the mesh grouped by floor, passing null where a room is expected, and
 * gives the floor list to the view for picking the device to replace. The subscription is
 * registered through addDisposable when the request starts, so the presenter can dispose of it.
 * Errors go to the view as a message, and the progress indicator is hidden in requestComplete.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IReplaceChoiceDev
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

class ReplaceChoiceDevPresenter : BasePresenter<IReplaceChoiceDev>(){
    private var refreshDisposable: Disposable? = null

    private val deviceModel = DeviceModel()

    fun getAllDeviceInRoom() {
        deviceModel.getDeviceListInRoom(MeshUtil.instance.meshId, null, mView.mContext(), object : BaseRequestBack<Any?>(){
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestError(throwable: Throwable) {
                // When the throwable has no message, a fixed fallback text is shown instead.
                mView.showErr(throwable.message?:"设备信息获取失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            @Suppress("UNCHECKED_CAST")
            override fun requestSuccess(result: ResultBean<Any?>) {
                // A non-200 code shows the server's message. A 200 with null data or no
                // "floorList" key still calls the view, with an empty list.
                if (result.code == 200) {
                    val dataMap = result.data as Map<String, *>?
                    val floorList = dataMap?.get("floorList") as MutableList<FloorBean>? ?: mutableListOf()
                    mView.onDataReceiver(floorList)
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }
}
