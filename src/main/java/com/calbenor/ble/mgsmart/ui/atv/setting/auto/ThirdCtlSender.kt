/*
 * Sends raw control bytes for a third-party device through the gateway singleton, without changing
 * them.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil

internal object ThirdCtlSender : (ThirdDeviceBean, ByteArray) -> Unit {

    override fun invoke(deviceBean: ThirdDeviceBean, data: ByteArray) {
        GatewayUtil.INSTANCE.sendControl(deviceBean, data)
    }

}
