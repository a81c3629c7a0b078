/*
 * View contract that receives a group's device data and has a save-success callback.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface IEditGroup : BaseView {
    fun onSaveSuccess()
    fun setData(data: List<MGDeviceBean>)
}
