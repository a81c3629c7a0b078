/*
 * Listener notified of third-party device status changes and TCP connection state changes.
 */
package com.calbenor.ble.mgsmart.utils.tcp

import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean

interface IThirdDevStatusListener {

    fun onDevStatusChange(device: ThirdDeviceBean)

    /**
     * 连接状态发生变化
     */
    fun onTcpStatusChange()

}
