/*
 * Shared presenter for device fragments that renames or deletes a device through DeviceModel and
 * reports the outcome to the view. Each request's BaseRequestBack shows progress in requestBefore
 * and hides it in requestComplete. In requestSuccess, only result code 200 counts as success; any
 * other code shows result.msg as an error. Local names and mesh data change only after a 200
 * response, so a failed request leaves the bean as it was.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ICommonDevView
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

abstract class CommonDevPresenter<V : ICommonDevView> : BasePresenter<V>() {
    protected val deviceModel = DeviceModel()

    /**
     * Dispatches on the runtime type: LoopBean instances use the loop endpoint, and every other
     * device uses the device endpoint with the current mesh id.
     */
    fun updateDevName(dev: MGDeviceBean, name: String) {
        if (dev is  LoopBean) {
            updateLoopName(dev, name)
        } else updateDeviceName(dev, name)

    }


    fun updateLoopName(loop: LoopBean, name: String) {

        deviceModel.updateLoopName(loop, name, mView.mContext(), object :
            BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在修改名字..")
            }

            override fun requestError(throwable: Throwable) {
                // The fixed message is shown only when the throwable carries no message of its
                // own.
                mView.showErr(throwable.message ?: "修改失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                // The loop path updates only the in-memory unitName, while the device path also
                // updates mesh data.
                if (result.code == 200) {
                    loop.unitName = name
                    mView.updateNameSuccess(loop)
                    mView.showSuccess("修改成功！")
                } else mView.showErr(result.msg)
            }
        })
    }

    private fun updateDeviceName(mgDevice: MGDeviceBean, newName: String) {
        deviceModel.updateDeviceName(MeshUtil.instance.getMeshId(), mgDevice, newName, mView.mContext(), object : BaseRequestBack<Any>() {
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
                    //update local name
                    val meshId = MeshUtil.instance.getMeshId()
                    // Marks the current mesh's data as changed and records the change time before
                    // the name is written to MeshUtil and to the bean. The view then receives a
                    // bean that already carries the new name.
                    AppCommUtil.updateAIEntity(meshId, true)
                    AppCommUtil.saveMeshChangeTime(meshId)

                    MeshUtil.instance.setDeviceName(mgDevice, newName)
                    mgDevice.deviceName = newName
                    mView.updateNameSuccess(mgDevice)
                    mView.showSuccess("修改成功！")
                } else mView.showErr(result.msg)
            }
        })
    }

    fun forceDelete(dev: MGDeviceBean) {
        deviceModel.dropDevice(dev, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在删除设备....")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "设备删除失败！")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                // On 200, the same bean is handed to dropDevSuccess, and this presenter changes no
                // local data itself.
                if (result.code == 200) mView.dropDevSuccess(dev)
                else mView.showErr(result.msg)
            }
        })
    }
}
