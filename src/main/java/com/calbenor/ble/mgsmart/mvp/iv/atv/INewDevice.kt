/*
 * Extends ICommonDevView rather than BaseView directly. It adds callbacks for an add-all timeout,
 * a deletion, list changes, the two lists and a panel device hint.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.entity.adapter.DeviceTypeBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.mvp.iv.fgm.ICommonDevView

interface INewDevice : ICommonDevView {
    fun onAddAllTimeOut()
    fun onDelSuccess(delDev: MGDeviceBean)
    fun onNewDataListChange()
    fun setLeftList(list: MutableList<DeviceTypeBean>)
    fun setDevList(list: MutableList<MGDeviceBean>)
    fun showLoweSetHint(panelDev: MGDeviceBean)
}
