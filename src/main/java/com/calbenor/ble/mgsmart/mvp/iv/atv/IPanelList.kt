/*
 * View contract for a panel list. It is fed a left-hand node list and the panels, and is told when
 * device finding completes and when a rename succeeds.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean

interface IPanelList : BaseView {
    fun setLeftList(list: MutableList<BaseNode>)
    fun setPanelList(panelList: MutableList<MGDeviceBean>)
    fun onFindDevComplete()
    /**
     * Both current-device getters are nullable, so anything reading them must cope with null from
     * either.
     */
    fun getCurrentDev(): MGDeviceBean?
    fun getCurrentDevPanelData(): PanelDataBean?
    fun updateNameSuccess(device: MGDeviceBean)
}

// Property forms of the getters above, as the presenter reads them.
val IPanelList.currentDev: MGDeviceBean? get() = getCurrentDev()
val IPanelList.currentDevPanelData: PanelDataBean? get() = getCurrentDevPanelData()
