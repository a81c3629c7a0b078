/*
 * View contract for picking devices into a group. The view supplies the device type, group ids,
 * room, name and current selection through getters, and receives floors, the selection and the
 * current room through setData.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface IGroupChoiceDevice : BaseView {
    fun getDeviceType(): DeviceType
    fun getDeviceGroupId(): Int
    fun getSelectList(): List<MGDeviceBean>
    /**
     * This getter is nullable, unlike the others here, so callers must handle a null group id.
     */
    fun getGroupId(): Long?
    fun getRoomId(): Long
    fun getGroupName(): String
    fun setData(data: List<FloorBean>, selectedList: List<MGDeviceBean>, currentRoom: RoomBean?)
    fun onSaveSuccess()
}

// Property forms of the getters above, as the presenter reads them.
val IGroupChoiceDevice.deviceType: DeviceType get() = getDeviceType()
/**
 * Each extension only forwards to its getter, so every access re-reads the view and nothing is
 * cached.
 */
val IGroupChoiceDevice.deviceGroupId: Int get() = getDeviceGroupId()
val IGroupChoiceDevice.selectList: List<MGDeviceBean> get() = getSelectList()
val IGroupChoiceDevice.groupId: Long? get() = getGroupId()
val IGroupChoiceDevice.roomId: Long get() = getRoomId()
val IGroupChoiceDevice.groupName: String get() = getGroupName()
