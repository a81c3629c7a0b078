/*
 * Stateless pull-to-refresh handler: each swipe asks the shared gateway helper to refresh
 * third-party device status.
 */
package com.calbenor.ble.mgsmart.ui.fgm

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil

internal object DeviceRefreshListener : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        GatewayUtil.INSTANCE.refreshThirdDeviceStatus()
    }
}
