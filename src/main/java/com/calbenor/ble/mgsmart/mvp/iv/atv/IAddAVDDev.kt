/*
 * View contract with one callback that hands the screen a mutable list of MGDeviceBean devices.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface IAddAVDDev : BaseView {
    fun onDevListResult(list: MutableList<MGDeviceBean>)
}
