package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.design.DesignBean

interface ILightDesign : BaseView {
    /**
     * The design list may be null, so readers must handle an absent list.
     */
    fun getListData(): MutableList<DesignBean>
    fun setListData(listData:MutableList<DesignBean>)
    fun openParamsAtv(id: String)
    fun openMergeAtv(id:String)
    fun freshRecycler()
}

// Property forms of the getters above, as the presenter reads them.
val ILightDesign.listData: MutableList<DesignBean> get() = getListData()
