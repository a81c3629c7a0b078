/*
 * View contract whose only callback hands a TriadPanelStatusBean to the view.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean

interface ITriadPanelConfig : BaseView {
    fun updateConfig(config: TriadPanelStatusBean)
}
