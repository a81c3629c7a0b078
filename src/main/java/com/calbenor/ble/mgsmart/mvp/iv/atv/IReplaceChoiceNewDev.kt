/*
 * View contract that receives a device list and supplies the old device through getOldDevice.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface IReplaceChoiceNewDev : BaseView {
    fun onDataReceiver(list: MutableList<MGDeviceBean>)
    fun getOldDevice(): MGDeviceBean
}
