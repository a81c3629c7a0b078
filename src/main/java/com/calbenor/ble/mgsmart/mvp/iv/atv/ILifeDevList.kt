/*
 * View contract fed a left-hand node list and ThirdDeviceBean devices, with a callback when a
 * rename succeeds.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean

interface ILifeDevList : BaseView {
    fun setLeftList(list: MutableList<BaseNode>)
    fun setDevList(list: List<ThirdDeviceBean>)
    fun updateNameSuccess(device: ThirdDeviceBean)
}
