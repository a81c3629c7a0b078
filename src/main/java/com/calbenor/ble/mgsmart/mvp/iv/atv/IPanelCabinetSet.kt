/*
 * View contract like the button one, except that it adds getDevice beside getPanelDev and takes
 * server panel data in place of a right-hand list.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean

interface IPanelCabinetSet : BaseView {
    fun getPanelId(): Long
    fun getPanelDev(): MGDeviceBean
    fun getDevice(): MGDeviceBean
    fun setDataList(list: List<FloorBean>)
    fun onSaveSuccess()
    fun setServicePanelData(dataBean: PanelDataBean)
    fun getSelItem(): BaseNode
}
