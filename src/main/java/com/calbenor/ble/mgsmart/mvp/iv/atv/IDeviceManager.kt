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

// Property forms of the getters above, as the presenter reads them.
val IDeviceManager.moveDeviceList: List<MGDeviceBean> get() = getMoveDeviceList()
