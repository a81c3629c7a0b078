/*
 * View contract for setting a panel button. The view supplies the panel id, the switch config, the
 * panel device and the selected node. It is fed floors, right-hand nodes and a save callback.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean

interface IPanelBtnSet : BaseView {
    fun getPanelId(): Long
    fun getPanelSwitchConfig(): PanelSwitchConfigBean
    fun getPanelDev(): MGDeviceBean
    fun setDataList(list: List<FloorBean>)
    fun onSaveSuccess()
    fun showRightList(list: List<BaseNode>)
    fun getSelItem(): BaseNode
}
