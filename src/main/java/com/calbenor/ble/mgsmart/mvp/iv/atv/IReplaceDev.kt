/*
 * View contract for swapping devices: the presenter pulls the old device, the new device and the
 * old device's info through getters, and pushes results back through callbacks.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.DevAllInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface IReplaceDev : BaseView {
    fun getOldDevice(): MGDeviceBean
    fun getNewDevice(): MGDeviceBean
    fun getOldDevInfo(): DevAllInfoBean
    fun onOldDevInfoReceiver(info: DevAllInfoBean)
    fun onReplaceSuccess()
    fun onServerReplaceSuccess()
}
