/*
 * View contract whose only member receives the FloorBean list to show.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean

interface ISyncHomeKit : BaseView {
    fun setList(list:List<FloorBean>)
}
