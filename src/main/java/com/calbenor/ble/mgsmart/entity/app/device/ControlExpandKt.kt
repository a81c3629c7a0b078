/*
 * Derives display data for single devices, loops, groups and rooms: icons, default names, online
 * and on/off flags, brightness, colour temperature, colour and a status line. Most readings go
 * through the private readStateDev, which reduces a group, room or multi-loop device to one
 * representative MGDeviceBean. unitInfo then picks that device's current loop entry from its
 * DeviceBean, and readLevel, readCCT, color and statusText build on that entry. readStateDev calls
 * readOnOff and isOffline on members, so the selection and those properties recurse into each
 * other. The var properties compute in their getters; assigning to them does nothing beyond
 * readStateDev's log line.
 */
@file:JvmName("ControlExpandKt")

package com.calbenor.ble.mgsmart.entity.app.device

import android.graphics.Color
import androidx.annotation.DrawableRes
import androidx.annotation.IntRange
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.ComfortConst
import com.calbenor.ble.mgsmart.constant.expand.level2Percent
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ColorUtil
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.calbenor.ble.mgsmart.utils.ble.HSIUtil
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean

/**
 * 根据状态值获取图标
 */
@DrawableRes
fun IControl.icon(state: Int): Int {
    // Groups and rooms are matched before MGDeviceBean, so they get the group icons; any other
    // IControl gets the unavailable icon.
    return when (this) {
        is GroupBean, is RoomBean -> when (deviceType) {
            // Curtain state is treated as a position: exactly 0 and exactly 100 get their own
            // icons, and every value between gets the middle one, e.g. 37 shows the 50 icon.
            DeviceType.curtain -> if (state == 0) R.mipmap.ic_curtain_hor_group_off else if (state == 100) R.mipmap.ic_curtain_hor_group_on else R.mipmap.ic_curtain_hor_group_50
            else -> if (state == 0) R.mipmap.ic_light_group_off else R.mipmap.ic_light_group_on
        }
        is MGDeviceBean -> when (deviceType) {
            DeviceType.curtain -> {
                // Only vertical-opening curtains use the vertical set; every other openDirection
                // falls to the horizontal set.
                if (productAttr.openDirection == CurtainOpenDir.ver) {
                    when(state){
                        0 -> R.mipmap.ic_curtain_ver0
                        100 -> R.mipmap.ic_curtain_ver_on
                        else -> R.mipmap.ic_curtain_ver50
                    }
                } else {
                    when(state){
                        0 -> R.mipmap.ic_curtain_hor0
                        100 -> R.mipmap.ic_curtain_hor100
                        else -> R.mipmap.ic_curtain_hor50
                    }
                }
            }
            DeviceType.panel -> when {
                // A loop is drawn as loop 1 when loopIndex is 0 and as loop 2 for any other index.
                this is LoopBean ->{
                    if (loopIndex==0){
                        if (state == 0) R.mipmap.ic_l1_off else R.mipmap.ic_l1_on1
                    }else{
                        if (state == 0) R.mipmap.ic_l2_off else R.mipmap.ic_l2_on1
                    }
                }
                // Low-power panels have icons only for 4 and 8 switches; any other count,
                // low-power or not, reaches the last branch, which shows the 8-switch icon for
                // anything but 4.
                productAttr.isLowPower&&productAttr.switches==4 ->R.mipmap.ic_panel_4_low
                productAttr.isLowPower&&productAttr.switches==8  -> R.mipmap.ic_panel_8_low
                else->if (productAttr.switches == 4) R.mipmap.ic_panel_4 else R.mipmap.ic_panel_8
            }
            DeviceType.gateway -> if (state == 0) R.mipmap.ic_gateway_0 else R.mipmap.ic_gateway
            // Product ids 63 and 45, then 46 and 47, pick their own on/off icons; the same pairs
            // choose names in defName.
            DeviceType.light -> if (productId == 63 || productId == 45) {
                if (state == 0) R.mipmap.ic_pwm5_off else R.mipmap.ic_pwm5_on
            } else if(productId ==46||productId==47){
                if (state == 0) R.mipmap.ic_cabinet_light_off else R.mipmap.ic_cabinet_light_on
            } else  {
                if (state == 0) R.mipmap.ic_light_off else R.mipmap.ic_light_on
            }
            DeviceType.sensor -> if (state == 0) R.mipmap.ic_sensors_0 else R.mipmap.ic_sensors
            DeviceType.triadPanel->{
                // Starts from the generic icon, replaced only when a config exists, is marked
                // edited and has one of the three modes below; on/off is read live from
                // TriadPanelUtil by address.
                var resId = R.mipmap.ic_triadpanel
                (this.triadPanelConfig?.takeIf { it.isEdited }?.panelMode)?.also {
                    when (it) {
                        ComfortConst.PANEL_MODE_AC -> {
                            resId = if ( TriadPanelUtil.INSTANCE.getDeviceStatus(address).isOnOff) R.mipmap.ic_triadpanel_ac_on else R.mipmap.ic_triadpanel_ac_off
                        }
                        ComfortConst.PANEL_MODE_FH -> {
                            resId = if( TriadPanelUtil.INSTANCE.getDeviceStatus(address).isOnOff) R.mipmap.ic_triadpanel_fh_on else R.mipmap.ic_triadpanel_fh_off
                        }
                        ComfortConst.PANEL_MODE_FA -> {
                            resId = if( TriadPanelUtil.INSTANCE.getDeviceStatus(address).isOnOff) R.mipmap.ic_triadpanel_fa_on else R.mipmap.ic_triadpanel_fa_off
                        }
                    }
                }
                resId
            }
            else -> R.mipmap.ic_unable
        }
        else -> R.mipmap.ic_unable
    }
}


/**
 * Fallback display name from type and product id; gateway, triad panel and any other unlisted type
 * get the unknown name.
 */
fun MGDeviceBean.defName():String{
    return when(deviceType){
        DeviceType.light -> {
            when(productId){
                46, 47 -> "橱柜灯"
                45, 63 ->"灯带"
                else -> "灯光设备"
            }
        }
        DeviceType.panel -> "面板设备"
        DeviceType.curtain-> "窗帘设备"
        DeviceType.sensor -> "感应器设备"
        else -> "未知设备"
    }
}


/**
 * 获取设备是否离线（无状态数据时视为离线）
 */
var IControl.isOffline: Boolean
    get() {
        // Experience accounts report every control as online.
        if (AccountUtils.getInstance().isExperience()) {
            return false
        }
        // For a group or room this is the representative member; when none is found the control
        // counts as offline.
        val device = readStateDev
        if (device != null) {
            //低功耗设备默认视为在线
            if (device.getProductAttr()?.isLowPower == true) {
                return false
            }
            // Otherwise the device is online only while it holds a DeviceBean.
            if (device.deviceBean != null) {
                return false
            }
        }
        return true
    }
    set(v) {}

/**
 * 获取设备电源状态（默认关状态）
 */
var IControl.readOnOff: Boolean
    get() {
        val unitInfo = unitInfo
        // A null unitInfo, meaning no device, no DeviceBean or no matching loop entry, reads as
        // off.
        return unitInfo?.onoff ?: false
    }
    set(v) {}

/**
 * 获取设备当前回路状态、属性
 */
var IControl.unitInfo: DeviceBean.UnitInfo?
    get() {
        val readDev = readStateDev ?: return null
        readDev.deviceBean?:return null
        var loopIndex = readDev.loopIndex
        //排除回路坐标超出实际回路数的异常情况
        if (loopIndex < 0 || loopIndex >= readDev.deviceBean?.unitInfoList?.size ?: 0) {
            // Example: loopIndex 2 with a two-entry list becomes 0; if unitInfoList is null the
            // bound is 0, so the index is reset and getOrNull below still yields null.
            loopIndex = 0
            LogUtils.e("-----------------回路坐标获取错误--------------：" + readDev.deviceName + "(" + readDev.address + ")")
        }
        // An empty list also yields null here.
        return readDev.deviceBean?.unitInfoList?.getOrNull(loopIndex)
    }
    set(v) {}


/**
 * 获取设备回路亮度等级
 */

var IControl.readLevel: Int
    get() {
        val readDev = readStateDev ?: return 0
        val unitInfo = readDev.unitInfo
        // functionId 5 and 4 are tested before device type, so any device whose current unit uses
        // them takes those branches. Each chain stops at its first positive value, e.g. hsl
        // lightness 0 and restoreHsl lightness 20000 gives 20000.
        return if (unitInfo == null) {
            0
        } else if (unitInfo.functionId == 5) {
            //HSL功能
            var value = unitInfo.hsl.lightness
            //若状态不存在，则取恢复值
            if (value <= 0) value = unitInfo.restoreHsl.lightness
            //取色温亮度
            if (value <= 0) value = unitInfo.ctl.lightness
            //取回路等级
            if (value <= 0) value = unitInfo.level
            return value
        } else if (unitInfo.functionId == 4) {
            //CTL功能
            var value = unitInfo.ctl.lightness
            //若状态不存在，则取恢复值
            if (value <= 0) value = unitInfo.restoreCtl.lightness
            // Can still be 0 or below when both CTL values are.
            value
        } else if (readDev.getProductAttr().deviceType == DeviceType.light) {
            //灯设备
            var value = unitInfo.level
            //若状态不存在，则取恢复值
            if (value <= 0) value = unitInfo.restoreLevel
            value
        } else if (readDev.getProductAttr().deviceType == DeviceType.panel) {
            // Panels have no level, so on maps to 65535 and off to 0.
            if (unitInfo.onoff) {
                65535
            } else
                0
        } else if (readDev.getProductAttr().deviceType == DeviceType.curtain) {
            //窗帘
            var value = unitInfo.level
            //若状态不存在，则取恢复值
            if (value <= 0) value = unitInfo.restoreLevel
            value
        } else {
            // Any other device type reads 0.
            0
        }
    }
    set(v) {}



/**
 * 获取回路百分比
 */

var IControl.readLevelPercent: Int
    get() {
        // Converts the raw level with level2Percent; the setter ignores its argument, and IntRange
        // only annotates it.
        return level2Percent(readLevel)
    }
    set(@IntRange(from = 0,to=100) v) { }

/**
 * 获取色温等级
 */
var IControl.readCCT: Int
    get() {
        val readDev = readStateDev ?: return 0
        val unitInfo = readDev.unitInfo
        return if (unitInfo == null) 0 else {
            // Only a light that has function 4 and whose current unit is in CTL mode reports a
            // temperature; an HSL unit or any other device gives 0.
            if (readDev.getProductAttr().deviceType == DeviceType.light && readDev.hasFunction(4)) {
                //CTL功能
                if (unitInfo.functionId == 4) {
                    return unitInfo.ctl.temperature
                }
            }
            0
        }
    }
    set(v) {  }

/**
 * 获取色温百分比
 */
var IControl.readCCTPercent: Int
    get() {
        return level2Percent(readCCT)
    }
    set(value) { }

/**
 * 获取色温 K 值
 */
var IControl.readCCTK: Int
    get() {
        // Maps the percentage linearly from 2700 in steps of 38 per point: 0 gives 2700, 50 gives
        // 4600, 100 gives 6500, before NumUtils.ctlToInteger converts it.
        return NumUtils.ctlToInteger(2700 + 38 * readCCTPercent)
    }
    set(v) { }

/**
 * 获取颜色
 */
fun IControl.color(): Int {
    val readDev = readStateDev ?: return Color.GRAY
    val unitInfo = readDev.unitInfo
    return if (unitInfo == null) Color.GRAY else {
        // Only HSL-capable lights get a colour; every other device, like a missing device or
        // unitInfo, shows gray.
        if (readDev.getProductAttr().deviceType == DeviceType.light && readDev.hasFunction(5)) {
            //HSL功能
            if (unitInfo.functionId != 4) {
                // Any unit not in CTL mode is drawn from its hue and saturation, with the third
                // argument fixed at 32767.
                return HSIUtil.double_get_rgb(
                    unitInfo.hsl.hue,
                    unitInfo.hsl.saturation,
                    32767
                )
            } else {
                // In CTL mode the temperature is bucketed by two thresholds, e.g. 30000 picks the
                // second colour; a light lacking function 4 reads 0 here and lands in the first
                // bucket.
                val temp = readCCT
                if (temp < 24247) {
                    //橙色
                    return Color.parseColor("#ffa95c")
                } else if (temp < 47840) {
                    //白色
                    return Color.parseColor("#fffefa")
                } else
                //天蓝色
                    return Color.parseColor("#e4eaff")
            }
        }
        Color.GRAY
    }
}


fun IControl.hue(): Int {
    // Same branching as color(): no device or no unitInfo returns -7829368, and a device that is
    // not an HSL light returns 65535.
    val readDev = readStateDev ?: return -7829368
    val unitInfo = readDev.unitInfo
    return if (unitInfo == null) -7829368 else {
        if (readDev.getProductAttr().deviceType == DeviceType.light && readDev.hasFunction(5)) {
            //HSL功能
            if (unitInfo.functionId != 4) {
                // Raw hsl.hue in the unit's own scale; the CTL branch instead converts index 0 of
                // color2HSV through NumUtils.shortToInt, using the same thresholds as color().
                return unitInfo.hsl.hue
            } else {
                val temp = readCCT
                if (temp < 24247) {
                    //橙色
                    return  NumUtils.shortToInt(ColorUtil.color2HSV(Color.parseColor("#ffa95c"))[0])
                } else if (temp < 47840) {
                    //白色
                    return NumUtils.shortToInt(ColorUtil.color2HSV(Color.parseColor("#fffefa"))[0])
                } else
                //天蓝色
                    return NumUtils.shortToInt(ColorUtil.color2HSV(Color.parseColor("#e4eaff"))[0])
            }
        }
        65535
    }
}

fun IControl.sat(): Int {
    // Mirrors hue() with the same fallbacks, but returns saturation and index 1 of color2HSV.
    val readDev = readStateDev ?: return -7829368
    val unitInfo = readDev.unitInfo
    return if (unitInfo == null) -7829368 else {
        if (readDev.getProductAttr().deviceType == DeviceType.light && readDev.hasFunction(5)) {
            //HSL功能
            if (unitInfo.functionId != 4) {
                return unitInfo.hsl.saturation
            } else {
                val temp = readCCT
                if (temp < 24247) {
                    //橙色
                    return  NumUtils.shortToInt(ColorUtil.color2HSV(Color.parseColor("#ffa95c"))[1])
                } else if (temp < 47840) {
                    //白色
                    return NumUtils.shortToInt(ColorUtil.color2HSV(Color.parseColor("#fffefa"))[1])
                } else
                //天蓝色
                    return NumUtils.shortToInt(ColorUtil.color2HSV(Color.parseColor("#e4eaff"))[1])
            }
        }
        65535
    }
}

/**
 * Panel mode from the device's triad panel config; anything that is not an MGDeviceBean, or has no
 * config, defaults to AC mode.
 */
fun IControl.readTriadPanelModel():Int{
    (this as? MGDeviceBean)?.triadPanelConfig?.let {
        return it.panelMode
    }
    return  ComfortConst.PANEL_MODE_AC
}

/**
 * 获取设备当前操作状态文本描述
 */

fun IControl.statusText(): String {
    // Offline is judged on the representative device, so a group reads online if its chosen member
    // does.
    val readStateDev = readStateDev?:return "已离线"
    if(readStateDev.isOffline){
        return "已离线"
    }
    //触控面板
    if(readStateDev.deviceType == DeviceType.triadPanel ){
        // Triad panels take their text from the live TriadPanelUtil status rather than unitInfo,
        // and skip the readOnOff check below.
        val status = TriadPanelUtil.INSTANCE.getDeviceStatus(readStateDev.address)
        if(!status.isOnOff){
            return "已关闭"
        }
        // A null config or an unrecognised mode falls to the plain on text.
        return when( readStateDev.triadPanelConfig?.panelMode){
            ComfortConst.PANEL_MODE_AC->{//空调模式
                String.format("%s%s°C\n%s",
                        ComfortConst.getACModelText(status.getAcMode()),
                        status.setTemp,
                        ComfortConst.getSpeedText(status.speedMode)
                )
            }
            ComfortConst.PANEL_MODE_FH->{//地暖模式
                String.format("温度:%s°C",status.setTemp)
            }
            ComfortConst.PANEL_MODE_FA->{//新风模式
                String.format("%s", ComfortConst.getSpeedText(status.speedMode))
            }
            else->{
                "已开启"
            }
        }
    }
    // Past this check the device reads as on.
    if (!readStateDev.readOnOff) {
        return "已关闭"
    }
    // Curtain text inverts the percentage, e.g. a level percent of 30 shows 70%. Other devices are
    // tested for functions 4, 3, then 2, so a device with several uses the first match; none gives
    // an empty string.
    return if (readStateDev.getProductAttr().deviceType == DeviceType.curtain) {
        String.format("%s%%", (100 - readStateDev.readLevelPercent))
    } else if (readStateDev.hasFunction(4)) {
        //色温功能
        String.format("%s%%,%sK", readStateDev.readLevelPercent, readStateDev.readCCTK)
    } else if (readStateDev.hasFunction(3)) {
        String.format("%s%%", readStateDev.readLevelPercent)
    } else if (readStateDev.hasFunction(2)) {
        "已开启"
    } else {
        ""
    }
}

/**
 * 获取正确的读取状态的设备：
 * 情况1. 单控设备：不做处理，返回本身
 * 情况2. 面板设备（多回路）：若存在任一回路有打开状态，则返回该回路，若均无状态，则返回第一个回路
 * 情况3. 设备组：优先取组内打开的设备，其次取在线的设备，否则取第一个设备，处理同1、2
 * 情况4. 房间：取房间内全部设备（含组内设备），处理同3
 */
private var IControl.readStateDev: MGDeviceBean?
    get() {
        // A loop is already a single readable unit.
        if (this is LoopBean) {
            return this
        }
        if (this is MGDeviceBean) {
            // A multi-unit device with loops returns its first loop that reads on, else loop 0; a
            // device with unitSize 1 or no loops reads itself.
            if (getProductAttr().unitSize > 1 && loopList.size > 0) {
                loopList.forEach {
                    if (it.readOnOff) {
                        return it
                    }
                }
                return loopList[0]
            } else {
                return this
            }
        }
        if (this is GroupBean) {
            // The cached stateDev is reused only while it still reads on. Otherwise the members
            // are searched again: first one that is on, then first online, then the first member.
            // The first two searches assign stateDev before returning; the last does not.
            stateDev?.apply {
                if (readOnOff) {
                    return stateDev
                }
            }
            if (deviceList.size > 0) {
                // Each member is resolved through readStateDev again, so a multi-loop member
                // yields one of its loops.
                deviceList.find { it.readOnOff }?.readStateDev?.apply {
                    stateDev = this
                    return stateDev
                }
                //取第一个在线的
                deviceList.find { !it.isOffline }?.readStateDev?.apply {
                    stateDev = this
                    return stateDev
                }
                deviceList[0].readStateDev?.apply {
                    return this
                }
            }
        }else if (this is RoomBean) {
            // Rooms search the same way over all their devices, group members included, with
            // nothing cached.
            val allList = allDevices()
            if (allList.isNotEmpty()) {
                allList.find { it.readOnOff }?.readStateDev?.apply {
                    return this
                }
                //取第一个在线的
                allList.find { !it.isOffline }?.readStateDev?.apply {
                    return this
                }
                allList[0].readStateDev?.apply {
                    return this
                }
            }
        }
        // Reached for a control with no device, or an empty group or room.
        return null
    }
    set(value) {
        // Assignments only log the value.
        LogUtils.e("readStateDev>>>：" + value)
    }


/**
 * Collects a room's devices, keeping only controlDeviceType unless it is unable: direct devices
 * first, then members of matching groups, skipping any whose key is already collected. Direct
 * devices are not deduplicated among themselves, and each group member is compared with the whole
 * list.
 */
fun RoomBean.allDevices():MutableList<MGDeviceBean>{
    val devices = mutableListOf<MGDeviceBean>()
    //房间->设备
    val deviceList = deviceList.filter { controlDeviceType==DeviceType.unable||it.getProductAttr().deviceType == controlDeviceType }
    devices.addAll(deviceList)
    val groupList = groupList.filter { !(controlDeviceType!=DeviceType.unable&&it.deviceType != controlDeviceType) }
    //房间->组
    groupList.forEach { group->
        //房间->组->设备
        group.deviceList.forEach {
            if(devices.firstOrNull{container->container.key==it.key}==null){
                devices.add(it)
            }
        }
    }
    return devices
}
/**
 * Offline devices get 65535, so an ascending sort puts them after every device whose sortIndex is
 * lower.
 */
fun MGDeviceBean.sortKeyByDef():Int {
    return if (isOffline) 65535 else sortIndex
}
/**
 * A light with appId 61821 also counts as a sensor.
 */
fun MGDeviceBean.isSensor():Boolean{
    return deviceType == DeviceType.sensor || (deviceType== DeviceType.light&&appId== 61821)
}


/**
 * 筛选设备类型
 */
fun List<IControl>.filterDeviceType(deviceType: DeviceType):List<IControl>{
    // When filtering for lights, two-unit panels are kept alongside controls whose type matches.
    return filter {
        it.deviceType ==deviceType || (deviceType == DeviceType.light && it is MGDeviceBean && it.deviceType == DeviceType.panel && it.productAttr.unitSize==2)
    }
}

/*
 * Function forms of the properties above, for callers that use their getter names. The JVM names
 * differ from the property getters', which Java calls through this file's class.
 */
@JvmName("isOfflineOfThis")
fun IControl.isOffline(): Boolean = isOffline

/**
 * These functions and the property getters would all compile to static methods taking one
 * IControl, so each needs a distinct JVM name to avoid a signature clash.
 */
@JvmName("readOnOffOf")
fun getReadOnOff(control: IControl): Boolean = control.readOnOff

@JvmName("readOnOffOfThis")
fun IControl.getReadOnOff(): Boolean = readOnOff

@JvmName("unitInfoOfThis")
fun IControl.getUnitInfo(): DeviceBean.UnitInfo? = unitInfo

@JvmName("readLevelOfThis")
fun IControl.getReadLevel(): Int = readLevel

@JvmName("readLevelPercentOfThis")
fun IControl.getReadLevelPercent(): Int = readLevelPercent

@JvmName("readCCTPercentOfThis")
fun IControl.getReadCCTPercent(): Int = readCCTPercent

@JvmName("readCCTKOf")
fun getReadCCTK(control: IControl): Int = control.readCCTK
