/*
 * View contract for a gateway screen. It is fed an available update, the GatewayConfigBean, a
 * status string, numeric system and software versions, and the gateway's own MGDeviceBean.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.gateway.GatewayConfigBean

interface IGatewayConfig : BaseView {
    fun needUpdate(dfuUpdateBean: OtaUpdateBean)
    fun onGatewayConfig(config: GatewayConfigBean)
    fun onGatewayStatus(status: String)
    fun showGatewayVersion(systemVersion: Int, softwareVersion: Int)
    fun onGatewayDevice(gatewayDevice: MGDeviceBean)
}
