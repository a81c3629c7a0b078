/*
 * View contract for merging designs. The view holds the design list, the merge target, a keyed map
 * of DesignSentBean lists and a flat sent list, and also exposes an on/off flag.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.design.DesignBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean

interface IMergeDesign : BaseView {
    fun getListDesign():List<DesignBean>
    fun getMergeDesign(): DesignBean
    fun setMergeDesign(designBean: DesignBean)
    fun getChildSentMap(): MutableMap<String,List<DesignSentBean>>
    fun setChildSentMap(map:Map<String,List<DesignSentBean>>?)
    fun setSentList(sentList:MutableList<DesignSentBean>)
    fun getSentList():List<DesignSentBean>
    fun getOpenOff():Boolean
}
