/*
 * View contract for picking ThirdDeviceBean entries: a left node list and a device list come in,
 * and onSaveSuccess returns the saved selection.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean

interface ISceneChoiceThirdDev:BaseView {
    fun setLeftList(list: MutableList<BaseNode>)
    fun setDevList(list: List<ThirdDeviceBean>)
    fun onSaveSuccess(list:ArrayList<ThirdDeviceBean>)
}
