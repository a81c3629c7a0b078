/*
 * View contract for a panel. It supplies the panel data and the device, receives server panel data
 * and a switch config list, and is asked to refresh the button views and names.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean

interface IPanelSet : BaseView {
    fun getPanelData(): PanelDataBean
    fun getDevice(): MGDeviceBean
    fun setServicePanelData(dataBean: PanelDataBean)
    fun setSwitchConfig(list: List<PanelSwitchConfigBean>)
    fun updateBtnViews()
    fun initBtnName()
}
