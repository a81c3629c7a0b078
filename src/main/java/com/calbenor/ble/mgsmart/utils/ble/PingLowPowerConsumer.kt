/*
 * Logs a marker and asks the mesh service to ping all low-power devices, ignoring the Long value
 * it receives.
 */
package com.calbenor.ble.mgsmart.utils.ble

import com.blankj.utilcode.util.LogUtils
import com.ralrirex.connectedmesh.lib.MeshService
import io.reactivex.functions.Consumer

/**
 * 查询低功耗设备
 */
internal object PingLowPowerConsumer : Consumer<Long> {
    override fun accept(time: Long?) {
        LogUtils.e("---------startPingLowPowerAll")
        MeshService.getInstance().pingLowPowerAll()
    }
}
