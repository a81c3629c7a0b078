package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface IDeviceManager : BaseView {
    fun getMoveDeviceList(): List<MGDeviceBean>
    fun moveGroupSuccess()
    /**
     * Adding all devices timing out has its own callback, separate from success.
     */
    fun addAllTimeOut()
    fun addDeviceSuccess()
}
