package com.calbenor.ble.mgsmart.mvp.iv.dlg

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean

/**
 * View of the room picker (MoveDeviceToRoomDialog).
 */
interface ISelRoom : BaseView {
    /**
     * The floors of the current mesh, each with its rooms.
     */
    fun onRoomListResult(list: List<FloorBean>)
}
