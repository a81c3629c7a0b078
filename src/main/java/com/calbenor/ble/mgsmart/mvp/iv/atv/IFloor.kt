package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean

/**
 * View of the floor list of the current mesh.
 */
interface IFloor : BaseView {
    /**
     * The server's "floorList", or an empty list.
     */
    fun setFloorList(list: List<*>)
    fun createFloorSuccess()
    fun updateFloor(floor: FloorBean)
    fun delFloor(floor: FloorBean)

    /**
     * The new order was not saved.
     */
    fun sortError()
}
