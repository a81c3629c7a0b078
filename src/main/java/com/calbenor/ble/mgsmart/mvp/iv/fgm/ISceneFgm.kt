/*
 * View contract receiving scene list changes, a TriadPanelStatusBean through onEnvStatus, and a
 * doItemClickBg trigger.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean

interface ISceneFgm :BaseView {
    fun onListChange(list:List<SceneBean>)
    fun doItemClickBg()
    fun onEnvStatus(status: TriadPanelStatusBean)
}
