/*
 * Serves as the zip combiner in moveToRoomOnMesh: each device paired with an interval tick is
 * moved into the room through DeviceUtil, and the tick value is ignored.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import io.reactivex.functions.BiFunction

internal class MoveToRoomOnMeshZipper(private val roomBean: RoomBean, private val isNewDevice: Boolean) :
    BiFunction<MGDeviceBean, Long, Boolean> {
    override fun apply(dev: MGDeviceBean, time: Long): Boolean {
        DeviceUtil.moveToRoom(dev, roomBean, isNewDevice)
        return true
    }

}
