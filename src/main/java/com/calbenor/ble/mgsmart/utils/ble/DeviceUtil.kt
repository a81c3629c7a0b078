/*
 * Holds helpers that read a mesh device's per-unit state and turn it into display values, and that
 * reduce a user's selection of devices to as few group or device targets as possible for sending
 * commands. The conversions chain together: a unit's raw level goes through Util.plLevel2Percent
 * and then ctlPercent2K, and getDevColor reuses getDevCtlLevel and toColor. The selection reducers
 * check room and group membership and replace each fully covered set with a GroupBean. Ten or more
 * leftover devices are folded into the shared TempGroupUtil temp group. Other helpers hand out
 * free scene and group ids, rebuild a device's group list when it moves to a room, and pack Wi-Fi
 * credentials into a byte payload.
 */
package com.calbenor.ble.mgsmart.utils.ble

import android.graphics.Color
import android.util.Log
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.calbenor.ble.mgsmart.constant.APPConstant
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignControlStatusBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentBean
import com.calbenor.ble.mgsmart.entity.app.design.DesignSentMode
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.Util
import java.util.Arrays
import java.util.Date

/**
 * A stateless singleton: apart from the MeshService.pwd write in toWifiSSIDData, the shared state
 * it touches belongs to MeshUtil, ProductAttrUtil and TempGroupUtil.
 */
object DeviceUtil {

    /**
     * 0~100 -> 0~65535
     */
    fun percent2Level(progress: Int): Int {
        // Integer math, so the result is truncated: 50 gives 50*65535/100 = 32767, and 100 gives
        // 65535. Inputs outside 0..100 are not clamped.
        return progress * 65535 / 100
    }

    /**
     * 0~100 -> 2700~6500
     */
    fun ctlPercent2K(progress: Int): Int {
        // Each percent step adds 38 K to the 2700 K base, so 0 -> 2700, 50 -> 4600 and 100 ->
        // 6500, before NumUtils.ctlToInteger is applied.
        return NumUtils.ctlToInteger(progress * 38 + 2700)
    }

    /**
     * 2700~6500 -> 0~100
     */
    fun ctlK2Percent(level: Int): Int {
        // Inverse of the linear map above, truncated toward zero: 4600 -> 1900/38 = 50, and 4000
        // -> 1300/38 = 34. Values below 2700 give zero or a negative percent.
        return (level - 2700) / 38
    }
    /**
     * 2700~6500 -> 0~65535
     */
    fun cctK2Level(temperature:Int): Int {
        // Goes through the percent scale, so the step of 38 K loses precision: 4600 K -> 50 % ->
        // 32767.
        return percent2Level(ctlK2Percent(temperature))
    }

    /**
     * 获取亮度
     */
    fun getDevLevel(dev: MGDeviceBean, loopIndex: Int): Int {
        // Stays 0 when the device has no deviceBean or its type matches no branch below.
        var level = 0
        dev.deviceBean?.let {
            // An out-of-range loopIndex falls back to unit 0, so this reads the first unit and
            // expects the unit list to be non-empty.
            val switchIndex: Int = if (it.unitInfoList.size > loopIndex && loopIndex >= 0) {
                loopIndex
            } else {
                0
            }
            val pa = dev.productAttr
            // The unit's functionId picks the source. For 5, each later field is used only when
            // the one before is 0 or negative: hsl lightness, then restoreHsl lightness, then ctl
            // lightness, then the plain level.
            when (it.unitInfoList[switchIndex].functionId) {
                5 -> {
                    var data = it.unitInfoList[switchIndex].hsl.lightness
                    if (data <= 0) {
                        data = it.unitInfoList[switchIndex].restoreHsl.lightness
                    }
                    if (data <= 0) {
                        data = it.unitInfoList[switchIndex].ctl.lightness
                    }
                    if (data <= 0) {
                        data = it.unitInfoList[switchIndex].level
                    }
                    level = data
                }
                4 -> {
                    var data = it.unitInfoList[switchIndex].ctl.lightness
                    if (data <= 0) {
                        data = it.unitInfoList[switchIndex].restoreCtl.lightness
                    }
                    level = data
                }
                else -> {
                    // For units without function 4 or 5, the device type decides. Lights and
                    // curtains use level, falling back to restoreLevel. Panels have no level, so
                    // on/off is reported as full scale or 0.
                    if (pa.deviceType == DeviceType.light) {
                        var data = it.unitInfoList[switchIndex].level
                        if (data <= 0) {
                            data = it.unitInfoList[switchIndex].restoreLevel
                        }
                        level = data
                    } else if (pa.deviceType == DeviceType.panel) {
                        // Maps the switch state onto the same 0..65535 scale the other branches
                        // use, so getDevLightnessPercent gives 100 or 0 for panels.
                        level = if (it.unitInfoList[switchIndex].onoff) 65535 else 0
                    } else if (pa.deviceType == DeviceType.curtain) {
                        var data = it.unitInfoList[switchIndex].level
                        if (data <= 0) {
                            data = it.unitInfoList[switchIndex].restoreLevel
                        }
                        level = data
                    }
                }
            }
        }
        return level
    }

    /**
     * 获取亮度进度
     */
    fun getDevLightnessPercent(dev: MGDeviceBean, loopIndex: Int): Int {
        // Lightness as a percent: the raw unit level from getDevLevel goes through the mesh
        // library's level-to-percent conversion.
        return Util.plLevel2Percent(getDevLevel(dev, loopIndex))
    }

    /**
     * 获取色温进度
     */
    fun getDevCtlPercent(dev: MGDeviceBean, loopIndex: Int): Int {
        // Same conversion as above, applied to the colour-temperature level.
        return Util.plLevel2Percent(getDevCtlLevel(dev, loopIndex))
    }

    /**
     * Chains getDevCtlLevel -> percent -> Kelvin, so a device with no temperature reading (level
     * 0) reports the percent for level 0 mapped through ctlPercent2K.
     */
    fun getDevCtlK(dev: MGDeviceBean, loopIndex: Int): Int {
        return ctlPercent2K(getDevCtlPercent(dev, loopIndex))
    }

    /**
     * Returns 0 unless the device is a light. A light with function 4 reads the temperature only
     * if the selected unit itself has functionId 4. A six-unit light without function 4 always
     * gives 0. Any other light reads the unit's ctl temperature directly.
     */
    fun getDevCtlLevel(dev: MGDeviceBean, loopIndex: Int): Int {
        var ctl = 0
        dev.deviceBean?.let {
            val switchIndex: Int = if (it.unitInfoList.size > loopIndex && loopIndex >= 0) {
                loopIndex
            } else {
                0
            }
            val pa = dev.productAttr
            if (pa.deviceType == DeviceType.light &&
                dev.hasFunction(4)
            ) {
                // Lights with function 4 can mix units of different kinds, so only a unit whose
                // own function is 4 carries a meaningful temperature.
                if (it.unitInfoList[switchIndex].functionId == 4) {
                    ctl = it.unitInfoList[switchIndex].ctl.temperature
                }
            } else if (pa.deviceType == DeviceType.light &&
                pa.unitSize == 6
            ) {
                    /*边色温边彩*/
            } else if (pa.deviceType == DeviceType.light) {
                ctl = it.unitInfoList[switchIndex].ctl.temperature
            }
        }
        return ctl
    }

    /**
     * 获取颜色
     */
    fun getDevColor(dev: MGDeviceBean, loopIndex: Int): Int {
        // Gray is the fallback for devices that are not lights, have no function 5, or have no
        // deviceBean.
        var color = Color.GRAY
        dev.deviceBean?.let {
            val switchIndex: Int = if (it.unitInfoList.size > loopIndex && loopIndex >= 0) {
                loopIndex
            } else {
                0
            }
            val pa = dev.productAttr
            if (pa.deviceType == DeviceType.light &&
                dev.hasFunction(5)
            ) {
                // Inside a colour-capable light, a unit running function 4 shows a colour picked
                // from its temperature level rather than from HSL.
                if (it.unitInfoList[switchIndex].functionId == 4) {
                    val ctl = getDevCtlLevel(dev, loopIndex)
                    // The temperature level is split into three bands at 24247 and 47840, each
                    // shown with a fixed swatch: levels below 24247 get the first colour, and
                    // levels of 47840 or more get the third.
                    color = if (ctl < 24247){
                        Color.parseColor("#ffa95c")
                    }else if (ctl < 47840) {
                        Color.parseColor("#fffefa")
                    }else{
                        Color.parseColor("#e4eaff")
                    }
                } else {
                    val hslColor = it.unitInfoList[switchIndex].hsl
                    val h = hslColor.hue
                    val s = hslColor.saturation
                    val l = hslColor.lightness
                    Log.e("getDevColor", "RGB ${dev.deviceName}-hsl:${h} ${s} ${l}")

                    // Only hue and saturation are used, because toColor fixes the lightness, so a
                    // dimmed unit still shows its full colour swatch.
                    color = toColor(h, s)
                }
            }
        }
        return color
    }

    fun getShowRssi(device: MGDeviceBean): String {
        // Offline takes priority over the low-power check, and low-power devices show a sleep
        // label instead of an RSSI value.
        if (device.isOffline) {
            return "无信号"
        } else {
            val pa = device.productAttr
            if (pa.isLowPower) {
                return "休眠中"
            }
            if (device.deviceBean != null) {
                return String.format("信号：%s", device.deviceBean?.rssi)
            }
        }
        // Reached only for an online device that is not low-power and has no deviceBean.
        return ""
    }

    fun isGroupId(groupId: Int): Boolean {
        // Both ends are inclusive, so 100 and 240 both count as group ids.
        return groupId in 100..240
    }

    /*-==================================================================================
                                        场景选中设备
    * ==================================================================================*/
    /**
     * 智控合并group点选的裁剪和整理
     * sendList点选的集合
     * unSelList未选中的集合
     */
    fun resetControlListHome(
        sendList: List<IControl>,
        unSelList: List<IControl>,
        deviceType: DeviceType?,
        levelParentData: IControl?,
        selRoom: RoomBean?,
        roomList: List<FloorBean>
    ): MutableList<IControl> {
        // Builds the targets in this order: the room groups from the multi-select pass, then the
        // selected GroupBeans, then the devices or one temp group.
        val devList = mutableListOf<IControl>()
        // A single pick is sent as is, whether it is a device or a group.
        if (sendList.size == 1) {
            devList.add(sendList[0])
        } else if (unSelList.isEmpty()) {
            // Nothing left unselected means everything in scope was picked, so one group stands in
            // for all of it. That group is the parent when there is one, otherwise the whole-home
            // group, otherwise the selected room's group.
            if (levelParentData != null) {
                devList.add(levelParentData)
            } else if (selRoom == null) {
                // Without a room, the group id depends on type: 0 when no type is set, 0xff for
                // lights and 0xfe for any other type.
                devList.add(
                    GroupBean(when (deviceType) {
                        null -> 0
                        DeviceType.light -> 0xff
                        else -> 0xfe
                    })
                )
            } else {
                // The room's group is chosen the same way: the general room group when no type is
                // set, the light group for lights, and the curtain group for any other type.
                val roomGroupId = when (deviceType) {
                    null -> selRoom.roomGroupId
                    DeviceType.light -> selRoom.lightGroupId
                    else -> selRoom.curtainsGroupId
                }
                devList.add(GroupBean(roomGroupId))
            }
        } else if (sendList.isNotEmpty()) {
            /*设备多选情况*/
            val deviceList = mutableListOf<IControl>().also { a -> a.addAll(sendList) }
            // Room folding is done only when no single room is selected. A room is folded only if
            // it has content and none of the unselected items belong to it, so every selected item
            // of that room is replaced by its room group.
            if (selRoom == null) {
                roomList.forEach { floor ->
                    floor.roomList.forEach { room ->
                        if (room.deviceList.isNotEmpty() || room.groupList.isNotEmpty()) {
                            // findDevInRoom matches by roomId. A room holding any unselected item
                            // keeps its picks as separate targets.
                            if (!findDevInRoom(room, unSelList, deviceType)) {
                                var roomSize = 0
                                val roomGroupId = when (deviceType) {
                                    null -> room.roomGroupId
                                    DeviceType.light -> room.lightGroupId
                                    else -> room.curtainsGroupId
                                }
                                // Removes each room member from the working copy by equals, so it
                                // is not sent twice. roomSize counts how many picks the room group
                                // absorbed.
                                room.groupList.forEach { g ->
                                    if (deviceList.contains(g)) {
                                        roomSize++
                                        deviceList.remove(g)
                                    }
                                }
                                room.deviceList.forEach { d ->
                                    if (deviceList.contains(d)) {
                                        roomSize++
                                        deviceList.remove(d)
                                    }
                                }

                                // A room whose members were none of the picks adds no group.
                                if (roomSize > 0) {
                                    devList.add(GroupBean(roomGroupId))
                                }
                            }
                        }
                    }
                }
            }

            // Whatever no room absorbed is split: GroupBeans are sent directly, and devices are
            // kept only when they carry a deviceBean, so devices without mesh state are dropped.
            val tempDevList = mutableListOf<MGDeviceBean>()
            deviceList.forEach {
                if (it is GroupBean) {
                    devList.add(it)
                } else if (it is MGDeviceBean) {
                    if (it.deviceBean != null) {
                        it.groupId
                        tempDevList.add(it)
                    }
                }
            }

            // Fewer than ten devices are sent one by one. At ten or more, TempGroupUtil's shared
            // temp group is refilled with them and sent as a single target. For example, 9
            // leftovers give 9 entries and 12 give one.
            if (tempDevList.size < 10) {
                devList.addAll(tempDevList)
            } else {
                TempGroupUtil.getInstance().setNewList(tempDevList)
                devList.add(TempGroupUtil.getInstance().tempGroup)
            }
        }

        return devList
    }

    /**
     * 场景编辑界面选中设备展示
     * sendDevList点选的集合
     */
    fun resetControlListScene(
        sendDevList: List<MGDeviceBean>,
        deviceType: DeviceType
    ): MutableList<IControl> {
        LogUtils.e("resetControlListScene开始>>" + TimeUtils.date2String(Date(), "yyyy-MM-dd HH:mm:ss"))
        val deviceList = mutableListOf<IControl>()
        val tempList = mutableListOf<MGDeviceBean>()
        // Works on a copy, because filterGroupCheckAll removes matched devices from it and the
        // caller's list must stay intact.
        tempList.addAll(sendDevList.filter { it.deviceBean != null }) /*过滤无mesh状态的设备*/

        val mapRoomGroup =
            mutableMapOf<Int, ArrayList<LoopBean>>().withDefaultMutable { arrayListOf() }
        val mapNoRoomGroup =
            mutableMapOf<Int, ArrayList<LoopBean>>().withDefaultMutable { arrayListOf() }

        val devicesInMesh = MeshUtil.getInstance().allDevInMesh

        // Puts the all-group bucket in first: 0xff for lights and 0xfe for curtains. Because the
        // map keeps insertion order, filterGroupCheckAll tries it before the room groups.
        when (deviceType) {
            DeviceType.light -> {
                mapRoomGroup[0xff] = arrayListOf() /*添加全部组*/
            }
            DeviceType.curtain -> {
                mapRoomGroup[0xfe] = arrayListOf()
            }/*添加全部组*/
            else -> {}
        }
        // Scans every device in the mesh, not just the picks, so each bucket ends up holding every
        // unit that belongs to that group.
        devicesInMesh.forEach { bean ->
            val productAttr =
                ProductAttrUtil.getInstance().getProductAttr(bean.productId, bean.companyId)
            // Besides matching types, multi-unit panels count as lights, the same rule moveToRoom
            // uses when it gives such panels the room light group.
            if (productAttr.deviceType == deviceType || (DeviceType.light == deviceType && productAttr.deviceType == DeviceType.panel && productAttr.unitSize > 1)) {
                bean.unitInfoList.forEachIndexed { index, unitInfo ->
                    /*按组统计循环设备*/
                    val loopBean = LoopBean(bean, index)
                    unitInfo.groupList.forEach { g ->
                        var isSet = false
                        // Each group id of a unit goes to exactly one bucket: the all-group, a
                        // room light or curtain group, or, failing those, the custom map when it
                        // is in 100..240. Ids that fit none are ignored.
                        if (deviceType == DeviceType.light && g != null && g == 0xff) {
                            /*房间设备组的全设备设群*/
                            isSet = true
                            mapRoomGroup[0xff]!!.add(loopBean)
                        } else if (deviceType == DeviceType.curtain && g != null && g == 0xfe) {
                            /*房间设备组的全设备设群*/
                            isSet = true
                            mapRoomGroup[0xfe]!!.add(loopBean)
                        } else if (deviceType == DeviceType.light && isRoomLightGroupId(g)) {
                            isSet = true
                            if (!mapRoomGroup.containsKey(g)) {
                                mapRoomGroup[g] = arrayListOf()
                            }
                            mapRoomGroup[g]!!.add(loopBean)
                        } else if (deviceType == DeviceType.curtain && isRoomCurtainGroupId(g)) {
                            /*其他房间设备组设群*/
                            isSet = true
                            if (!mapRoomGroup.containsKey(g)) {
                                mapRoomGroup[g] = arrayListOf()
                            }
                            mapRoomGroup[g]!!.add(loopBean)
                        }
                        // Only ids that no room bucket took can land in the custom map, so a unit
                        // is never counted there for a room group.
                        if (!isSet && isGroupId(g)) {
                            if (!mapNoRoomGroup.containsKey(g)) {
                                mapNoRoomGroup[g] = arrayListOf()
                            }
                            mapNoRoomGroup[g]!!.add(loopBean)
                        }
                    }
                }
            }
        }
        LogUtils.e("resetControlListScene mesh数据遍历完成>>" + TimeUtils.date2String(Date(), "yyyy-MM-dd HH:mm:ss"))

        /*匹配 逐个循环组内这设备是 sendDevList的子集 添加组*/
        val lightGroup = mapRoomGroup[0xff]
        LogUtils.e("size>>" + lightGroup?.size)
        // This shortcut compares counts only: when the all-group bucket holds exactly as many
        // units as there are picks with mesh state, the whole selection is sent as that single
        // group.
        if (deviceType == DeviceType.light &&
            mapRoomGroup.containsKey(0xff) &&
            mapRoomGroup[0xff]?.size == tempList.size
        ) {
            deviceList.add(GroupBean(0xff))/*全房间组*/
            return deviceList
        } else if (deviceType == DeviceType.curtain &&
            mapRoomGroup.containsKey(0xfe) &&
            mapRoomGroup[0xfe]!!.size == tempList.size
        ) {
            deviceList.add(GroupBean(0xfe))/*全房间组*/
            return deviceList
        } else {
            // Room groups are matched first and custom groups get only what is left. A custom
            // group that overlaps an already matched room group then fails, because its shared
            // units are gone from tempList.
            filterGroupCheckAll(tempList, mapRoomGroup, deviceList)
            if (tempList.isEmpty()) {
                return deviceList
            }
            /*自定义分组匹配后 剩下的设备直接添加*/
            filterGroupCheckAll(tempList, mapNoRoomGroup, deviceList)
            // Everything was covered by groups, so no device or temp group is added.
            if (tempList.isEmpty()) {
                return deviceList
            }
        }


        // Same ten-device threshold and temp group handling as in resetControlListHome.
        if (tempList.size < 10) {
            deviceList.addAll(tempList)
        } else {
            TempGroupUtil.getInstance().setNewList(tempList)
            deviceList.add(TempGroupUtil.getInstance().tempGroup)
        }
        LogUtils.e("resetControlListScene结束>>" + TimeUtils.date2String(Date(), "yyyy-MM-dd HH:mm:ss"))
        return deviceList
    }

    private fun filterGroupCheckAll(
        sendDevList: MutableList<MGDeviceBean>,
        groupMap: MutableMap<Int, ArrayList<LoopBean>>,
        deviceList: MutableList<IControl>
    ) {
        /*组内设备全部在选中列表中时 用组替代这些设备*/
        groupMap.forEach { entry ->
            if (entry.value.isNotEmpty() && entry.value.size <= sendDevList.size) {
                // Groups larger than what remains are skipped without scanning, because they
                // cannot be fully covered.
                val groupId = entry.key
                val tempList = mutableListOf<MGDeviceBean>()
                var isAll = true
                for (loopBean in entry.value) {
                    // A unit matches a pick by address and loop index. Loop index 0 in the group
                    // also matches a pick whose index is -1.
                    val findDev = sendDevList.find { bean ->
                        loopBean.address == bean.address && (loopBean.loopIndex2Service == bean.loopIndex2Service || (loopBean.loopIndex2Service == 0 && bean.loopIndex2Service == -1))
                    }
                    if (findDev != null) {
                        tempList.add(findDev)
                    } else {
                        isAll = false
                        break
                    }
                }
                // A group replaces the picks only when every one of its units is picked, for
                // example: group 101 holds A/0 and B/0, and the picks A/0, B/0, C/1 become Group
                // 101 plus C/1.
                if (isAll) {
                    deviceList.add(GroupBean(groupId))
                    // Shrinks the caller's list in place, so later groups in the iteration see
                    // only the picks not yet covered.
                    sendDevList.removeAll(tempList)
                }
            }
        }
    }

    /**
     * 列表中是否有属于该房间的分组或设备
     */
    fun findDevInRoom(
        room: RoomBean,
        devList: List<IControl>,
        deviceType: DeviceType?
    ): Boolean {
        // Matches by roomId alone: true as soon as any group or device in the list belongs to the
        // room, and other IControl types are ignored.
        devList.forEach {
            if (it is GroupBean) {
                if (it.roomId == room.id) {
                    return true
                }
            } else if (it is MGDeviceBean) {
                if (it.roomId == room.id) {
                    return true
                }
            }
        }
        LogUtils.e("findDevInRoom>>>" + room)
        return false
    }

    fun isRoomGroupId(groupId: Int): Boolean {
        // Room ids come in blocks of four starting at 1: ids where (id-1)%4 is 0 (1, 5, 9 …) are
        // room groups, up to MAX_ROOM*4.
        val rootIdMax = APPConstant.MAX_ROOM * 4
        return if (groupId in 1..rootIdMax) {
            (groupId - 1) % 4 == 0
        } else {
            false
        }
    }

    fun isRoomLightGroupId(groupId: Int): Boolean {
        val rootIdMax = APPConstant.MAX_ROOM * 4
        // Same blocks of four: the second id of each block (2, 6, 10 …) is the room light group.
        // For example, 6 gives (6-1)%4 = 1.
        return if (groupId in 1..rootIdMax) {
            (groupId - 1) % 4 == 1
        } else {
            false
        }
    }

    fun isRoomCurtainGroupId(groupId: Int): Boolean {
        val rootIdMax = APPConstant.MAX_ROOM * 4
        // The third id of each block (3, 7, 11 …) is the room curtain group. Anything outside
        // 1..MAX_ROOM*4 is never a room id.
        return if (groupId in 1..rootIdMax) {
            (groupId - 1) % 4 == 2
        } else {
            false
        }
    }

    /**
     * 场景获取 sceneId   1-255 都可用
     */
    fun createSceneIdFromMesh(sceneIds: MutableList<Int>): Int {
        // Returns the lowest free id and adds it to sceneIds, so repeated calls with the same list
        // never repeat an id. For example, [1, 2, 4] gives 3.
        for (sid in 1..255) {
            if (!sceneIds.contains(sid)) {
                sceneIds.add(sid)
                return sid
            }
        }
        // Every id from 1 to 255 is taken.
        return -1
    }

    /**
     * 场景流程内动态组获取,尽量减少场景组
     */
    @Throws(Throwable::class)
    fun createGroupIdFromMesh(
        groupIds: MutableList<Int>,
        position: Int,
        list: MutableList<DesignSentBean>
    ): Int {
        // A null control list counts as empty and leads to the Throwable below.
        val nowControlList: MutableList<DesignControlStatusBean> =
            list[position].listControl ?: mutableListOf()
        if (nowControlList.size == 0) {
            throw Throwable("没有设备的状态信息，请重试")
        } else {
            Log.d(
                "LightDesign  ",
                "createGroup ==>>  ------------时间节点:" + list[position].time + "ms----------------"
            )
            /*找第一个可以组用的*/
            for (i in 0 until position) {
                // Looks for an earlier group-mode node with the same targets in the same order. If
                // one is found, its groupId is reused rather than spending a new id.
                val aboveNode = list[i]
                if (aboveNode.sentMode == DesignSentMode.SENT_GROUP) {
                    val aboveControlList = aboveNode.listControl ?: mutableListOf()
                    // Lists of different lengths can never share a group, so the
                    // element-by-element comparison is skipped.
                    if (nowControlList.size == aboveControlList.size) {
                        for ((index, state) in nowControlList.withIndex()) {
                            val control = state.control
                            // Devices compare by address and loop index, and groups by group id.
                            // Any other control becomes "0", so two such controls at the same
                            // position compare equal.
                            val nowKey = when (control) {
                                is MGDeviceBean -> "${control.address}_${control.loopIndex}"
                                is GroupBean -> "${control.groupId}"
                                else -> "0"
                            }
                            val aboveState = aboveControlList[index]
                            val aboveControl = aboveState.control
                            val aboveKey = when (aboveControl) {
                                is MGDeviceBean -> "${aboveControl.address}_${aboveControl.loopIndex}"
                                is GroupBean -> "${aboveControl.groupId}"
                                else -> "0"
                            }
                            Log.d(
                                "LightDesign  ",
                                "createGroup ==>>  nowKey:$nowKey  aboveKey:$aboveKey  对比时间点:" + aboveNode.time
                            )
                            if (nowKey == aboveKey) {
                                // Matching the last element means every earlier position matched
                                // too, because a mismatch breaks out of the loop.
                                if (index == nowControlList.size - 1) {
                                    Log.d(
                                        "LightDesign  ",
                                        "createGroup ==>>  ${list[position].time}ms时间节点可以用:${aboveNode.time}ms 的 groupId:${aboveNode.groupId}"
                                    )
                                    return aboveNode.groupId
                                }
                            } else {
                                Log.d(
                                    "LightDesign  ",
                                    "createGroup ==>>  表示不能共用组"
                                )
                                // Stops comparing against this node and moves on to the next
                                // earlier one.
                                break
                            }
                        }
                    }
                }
            }

            /*找第一个可以new的*/
            val maxGroup = 240
            // New ids come from 101 to 239. The end of the range is exclusive, so 240 is never
            // handed out. The chosen id is added to groupIds so that later nodes skip it.
            for (gid in 101 until maxGroup) {
                if (!groupIds.contains(gid)) {
                    groupIds.add(gid)
                    Log.d(
                        "LightDesign  ",
                        "createGroup ==>>  返回全新的GroupId:$gid"
                    )
                    return gid
                }
            }
            // Returned when every id from 101 to 239 is already in groupIds.
            return -1
        }
    }

    /**
     * 自定义设备到房间内 根据房间和设备信息设置组id
     */
    fun moveToRoom(dev: MGDeviceBean, roomBean: RoomBean, isNewDevice: Boolean) {
        // Builds the full group list for one device or loop, which is then written with one
        // MeshUtil.setGroup call.
        val gp = arrayListOf<Int>()

        val pa = dev.productAttr
        // Starts from the product's default groups, then adds the room-specific ones.
        gp.addAll(pa.defGroup)

        // Sensors join no room group. Lights, curtains and multi-unit panels also join their
        // room's light or curtain group, and single-unit panels join only the room group.
        if (pa.deviceType != DeviceType.sensor) {
            gp.add(roomBean.roomGroupId)
        }
        when (pa.deviceType) {
            DeviceType.light -> {
                gp.add(roomBean.lightGroupId)
            }
            DeviceType.curtain -> {
                gp.add(roomBean.curtainsGroupId)
            }
            DeviceType.panel -> {
                if (pa.unitSize > 1) {
                    gp.add(roomBean.lightGroupId)
                }
            }
            else -> {}
        }
        /*保留旧的自定义组*/
        if (!isNewDevice) {
            // Keeps an existing device's custom groups (100..239) across the move, while its old
            // room group ids are left out of the new list.
            dev.deviceBean?.let { db ->
                var index = 0
                // Only a LoopBean names a specific loop. Any other device, or an out-of-range loop
                // index, reads the groups of unit 0.
                if (dev is LoopBean) {
                    index = if (db.unitInfoList.size > dev.loopIndex && dev.loopIndex >= 0) dev.loopIndex else 0
                }
                val oldGroup = db.unitInfoList[index].groupList
                val filterGroup = oldGroup.filter { gId -> gId in 100..239 }
                gp.addAll(filterGroup)
            }
        }

        // The list may contain duplicates if a default group repeats a room id, because nothing
        // removes duplicates here.
        MeshUtil.getInstance().setGroup(dev, gp)
    }

    fun mac2ByteAddr(mac: String): ByteArray {
        // Converts the hex text with the mesh library. The log prints the bytes as signed ints, so
        // values above 0x7F appear negative.
        val lowPowerVaddr = Util.hexStringToBytesInv(mac)
        val s = mutableListOf<Int>()
        lowPowerVaddr.forEach {
            s.add(it.toInt())
        }
        LogUtils.e("lowPowerVaddr==>>$s")
        return lowPowerVaddr
    }

    /**
     * Keeps the first bean for each key and preserves order. The list is rewritten in place, so
     * callers holding this list see the result.
     */
    fun toUnique(data: MutableList<MGDeviceBean>) {
        val list = mutableListOf<MGDeviceBean>()
        // Linear search per element, so the cost grows with the square of the list size.
        data.forEach { bean ->
            if (list.find { it.key == bean.key } == null) {
                list.add(bean)
            }
        }
        data.clear()
        data.addAll(list)
    }

    fun toWifiSSIDData(wifiName: String, wifiPwd: String): ByteArray {
        val ssid = ConvertUtils.string2Bytes(wifiName)
        // Side effect: the password bytes are also kept in MeshService.pwd, which the length and
        // copy below read back.
        MeshService.pwd = ConvertUtils.string2Bytes(wifiPwd)

        // Layout is [mode=0][ssid length][ssid bytes][password length][password bytes]. For
        // example, "ab" and "123" give 2+2+1+3 = 8 bytes: 0, 2, a, b, 3, 1, 2, 3.
        val allLen = 2 + ssid.size + 1 + MeshService.pwd.size
        val data = ByteArray(allLen)
        Arrays.fill(data, 0)
        var off = 0
        //security mode:0
        data[off++] = 0
        //ssid len
        data[off++] = ssid.size.toByte()
        //ssid
        System.arraycopy(ssid, 0, data, off, ssid.size)
        // off now points at the password length byte.
        off += ssid.size
        //pwd len
        data[off++] = MeshService.pwd.size.toByte()
        //pwd
        System.arraycopy(MeshService.pwd, 0, data, off, MeshService.pwd.size)
        return data
    }

    fun toColor(hue: Int, saturation: Int): Int {
        // Half of the 0..65535 range, so colour swatches ignore a unit's own lightness and depend
        // only on hue and saturation.
        val lightness = 32767 /*固定亮度*/
        return HSIUtil.double_get_rgb(hue, saturation, lightness)
    }
}

/**
 * A view of this map whose getValue(key) puts defaultValue() under a missing key and returns it,
 * so the value can be filled in place.
 */
private fun <K, V> MutableMap<K, V>.withDefaultMutable(defaultValue: () -> V): MutableMap<K, V> =
    withDefault { key -> getOrPut(key, defaultValue) }
