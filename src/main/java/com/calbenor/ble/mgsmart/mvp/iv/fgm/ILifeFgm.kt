/*
 * View contract matching the first two members of ISceneThirdDev, product types and a node list,
 * with no save callback.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean

interface ILifeFgm : BaseView {
    fun initProductTypes(productList: List<ThirdProductBean.ProductBean>)
    fun setList(notes: MutableList<BaseNode>)
}
