/*
 * View contract fed a list of floors, which may be of any FloorBean subtype, plus a save callback.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean

interface IFourSet : BaseView {
    fun setFloorList(list: MutableList<out FloorBean>)
    fun saveSuccess()
}
