/*
 * Flattens a floor, room and group hierarchy into three lists and writes them to the log; nothing
 * is returned or kept. Each room becomes a HomeKitRoomBean holding its group id and name, and each
 * group becomes a HomeKitGroupBean. Devices are gathered from both room and group device lists
 * without deduplication, so a device listed under a room and one of its groups is logged twice.
 */
package com.calbenor.ble.mgsmart.utils.tcp

import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

object HomeKitDataUtils {

    private const val TAG = "HomeKitDataUtils : "

    // 展示无服务器的数据
    fun convertNoServerData(listFloor: List<FloorBean>) {
        val listRoom = ArrayList<HomeKitRoomBean>()
        val listGroup = ArrayList<HomeKitGroupBean>()
        val listDevice = ArrayList<MGDeviceBean>()

        for (floorBean in listFloor) {

            for (roomBean in floorBean.roomList) {

                // 房间下的设备
                listDevice.addAll(roomBean.deviceList)

                val roomId: Int = roomBean.roomGroupId
                val name: String = roomBean.roomName
                listRoom.add(HomeKitRoomBean(roomId, name))

                for (groupBean in roomBean.groupList) {
                    // 分组下的设备
                    listDevice.addAll(groupBean.deviceList)
                    val groupId: Int = groupBean.deviceGroupId
                    val groupName: String = groupBean.groupName
                    listGroup.add(HomeKitGroupBean(groupId, groupName))
                }
            }
        }

        // Rooms and groups are printed as JSON, split by a separator line, before the per-device
        // lines.
        LogUtils.json(GsonUtils.toJson(listRoom))
        LogUtils.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
        LogUtils.json(GsonUtils.toJson(listGroup))

        for (mgDeviceBean in listDevice) {
            Log.e(
                TAG,
                "name : ${mgDeviceBean.deviceName}  mac : ${mgDeviceBean.address}  " +
                        "groups : ${GsonUtils.toJson(mgDeviceBean.groupIdsInService)}"
            )
        }
    }

    /**
     * Equality, hashCode, toString and copy use only roomId and name, not the mutable fields in
     * the body.
     */
    data class HomeKitRoomBean(
        val roomId: Int,
        val name: String,
    ) {
        var isRhythmOpen = false
        var transitionTime = 0
        var sort = 0
        /**
         * Void has no instances, so this field can only ever be null.
         */
        var rhythmData: Void? = null
    }


    data class HomeKitGroupBean(
        val groupId: Int,
        val name: String,
    ) {
        var isRhythmOpen = false
        var transitionTime = 0
        var sort = 0
        var rhythmData: Void? = null
    }


}
