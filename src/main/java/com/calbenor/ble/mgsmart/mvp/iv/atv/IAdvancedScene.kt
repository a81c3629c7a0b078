/*
 * View contract for an advanced scene editor. It receives time counts, time-shift data and the
 * control list, and returns the checked actions through getCheckList.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean

interface IAdvancedScene : BaseView {
    fun updateTimeCount(whichTime: Int, count: Int)
    fun showControlList(list: MutableList<AdvanceActionBean>)

    fun refreshTimeShift(
        selectTimeArray: IntArray,
        lastTimeMap: MutableMap<Int,Int>
    )
    fun onSaveSuccess()

    fun getCheckList(): List<AdvanceActionBean>
}
