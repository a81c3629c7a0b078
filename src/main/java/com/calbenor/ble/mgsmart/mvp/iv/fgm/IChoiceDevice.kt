/*
 * View contract where the view supplies a DeviceType through getDeviceType and receives a
 * FloorBean list through setList.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType

interface IChoiceDevice : BaseView {
    fun setList(list:List<FloorBean>)
    fun getDeviceType():DeviceType
}
