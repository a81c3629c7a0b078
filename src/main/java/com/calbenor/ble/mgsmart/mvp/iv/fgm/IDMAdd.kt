/*
 * Extends ICommonDevView with callbacks around a device list the view supplies: saving, removing
 * entries, onDelInNetSuccess deletions, existing MAC lists and devices without a room.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface IDMAdd:ICommonDevView{
    fun getDeviceList():List<MGDeviceBean>
    fun onSaveDeviceSuccess()
    fun onGetListBefore()
    fun notifyAdapter()
    fun removeDevInList(device: MGDeviceBean)
    fun onDelInNetSuccess(delBean:MGDeviceBean)
    fun onExistMacList(macList:List<String>)
    fun showNoRoomList(list:List<MGDeviceBean>)
}
