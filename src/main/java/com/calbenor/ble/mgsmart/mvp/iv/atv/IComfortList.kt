/*
 * View contract fed a left-hand node list and a device list, and told when a device's name update
 * succeeds.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface IComfortList : BaseView {
    fun setLeftList(list: MutableList<BaseNode>)
    fun setDevList(list: List<MGDeviceBean>)
    fun updateNameSuccess(device: MGDeviceBean)
}
