/*
 * Fetches the gateway's current status for the action's third-party device and stores its
 * statusCommons on the action, or returns when no device is set.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil

internal class ThirdStatusUpdate (private val action: AdvanceActionBean): () ->Unit {
    override fun invoke() {
        val thirdDeviceBean= action.thirdDeviceBean ?: return
        action.commons = GatewayUtil.INSTANCE.getDeviceStatus(thirdDeviceBean)?.statusCommons
    }
}
