/*
 * Extends ICommonDevView with a floor list, a sort-failure callback and the room-removal result.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface IDMMyDevice:ICommonDevView{
    fun setList(list:List<FloorBean>)
    fun sortError()
    fun removeFromRoomSuccess(mgDevice: MGDeviceBean)
}
