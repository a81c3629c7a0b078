/*
 * View contract where ThirdProductBean product types and a node list are pushed in, and
 * saveSuccess returns the chosen ThirdDeviceBean list.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean

interface ISceneThirdDev : BaseView {
    fun initProductTypes(productList: List<ThirdProductBean.ProductBean>)
    fun setList(notes: MutableList<BaseNode>)
    fun saveSuccess(list: ArrayList<ThirdDeviceBean>)
}
