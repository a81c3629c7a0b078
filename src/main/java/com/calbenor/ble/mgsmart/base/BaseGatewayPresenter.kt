/*
 * Loads the current mesh's gateway configuration and gateway device through GatewayModel and keeps
 * them for subclasses. syncGatewayConfig and sendControl need a config stored by an earlier
 * getGatewayDevice; without one they return before sending anything. Subclasses react through
 * onGatewayDeviceSuccess, onSyncStart and onSyncFinish, which do nothing by default.
 */
package com.calbenor.ble.mgsmart.base

import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.gateway.GatewayConfigBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.model.bc.GatewayModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.Disposable

abstract class BaseGatewayPresenter<V : BaseView> : BasePresenter<V>() {


    protected val gatewayModel = GatewayModel()
    /**
     * Set only by getGatewayDevice; null means no gateway config has been loaded.
     */
    protected var mGatewayConfigBean: GatewayConfigBean? = null
    protected var mGatewayDevice: MGDeviceBean? = null

    /**
     * 获取网关配置数据
     */
    fun getGatewayDevice() {
        gatewayModel.getBaseConfig(MeshUtil.instance.meshId, mView.mContext(), object : MyRequestBack<Map<String, Any?>>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any?>>) {
                result.data?.let {
                    // A value is stored only if it has the expected type, so a missing or
                    // differently typed entry keeps the earlier value.
                    val config = it["gatewayConfig"]
                    if (config is GatewayConfigBean) {
                        mGatewayConfigBean = config
                    }
                }
                result.data?.let {
                    val device = it["device"]
                    if (device is MGDeviceBean) {
                        mGatewayDevice = device
                    }
                }
                // Tests the field rather than this response: if an earlier call stored a config
                // and this one lacks it, onGatewayDeviceSuccess still runs.
                if (mGatewayConfigBean == null) {
                    // Tells the user that automations need a gateway device and to add one first.
                    mView.showToast("自动化程序需要搭配网关设备使用，请先添加网关设备~")
                } else {
                    onGatewayDeviceSuccess()
                }
            }

            override fun requestComplete() {
                super.requestComplete()
            }
        })
    }

    protected open fun onGatewayDeviceSuccess() {

    }

    /**
     * 同步网关配置
     */
    fun syncGatewayConfig() {
        // Returns before any request when no gateway config is stored.
        gatewayModel.syncGatewayConfig(MeshUtil.instance.meshId, (mGatewayConfigBean ?: return), mView.mContext(), object : MyRequestBack<Boolean>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
                // onSyncStart and onSyncFinish bracket the request, letting subclasses show and
                // clear progress.
                onSyncStart()
            }

            override fun requestComplete() {
                super.requestComplete()
                onSyncFinish()
            }

            override fun requestSuccess(result: ResultBean<Boolean>) {
                // Null data counts as a failed sync.
                mView.showToast(if (result.data == true) "网关数据已同步" else "网关数据同步失败!")
            }

        })
    }

    protected open fun onSyncStart() {

    }

    protected open fun onSyncFinish() {

    }

    @Deprecated("废弃")
    fun sendControl(deviceBean: ThirdDeviceBean, data: ByteArray) {
        // Returns without sending when no config is stored; the result is not passed on to the
        // view.
        gatewayModel.sendTcpCommon(mGatewayConfigBean ?: return, deviceBean, data, mView.mContext(), object : MyRequestBack<Boolean>() {
            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
            }

            override fun requestSuccess(result: ResultBean<Boolean>) {

            }

        })
    }
}
