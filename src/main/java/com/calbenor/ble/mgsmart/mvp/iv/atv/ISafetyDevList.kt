/*
 * View contract that pairs a left node list with an MGDeviceBean list; updateNameSuccess hands
 * back the renamed device.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface ISafetyDevList : BaseView {
    fun setLeftList(list: MutableList<BaseNode>)
    fun setDevList(list: List<MGDeviceBean>)
    fun updateNameSuccess(device: MGDeviceBean)
}
