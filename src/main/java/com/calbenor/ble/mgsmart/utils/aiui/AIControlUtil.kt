/*
 * AIControlUtil turns an AI command bean into mesh control messages. executeAI picks a scene,
 * group or device from the bean by commandTarget. Scenes are sent at once; groups and devices hand
 * their list of function names to intervalSend, which runs them one by one, 20 ms apart. Each run
 * goes through controlFunc, which maps a function name to a MeshUtil or TriadPanelUtil call and
 * converts values through getCCT or getLevel. getDevList is separate: it collects the members of
 * an AIGroupBean from the devices in the mesh.
 */
package com.calbenor.ble.mgsmart.utils.aiui

import android.annotation.SuppressLint
import android.graphics.Color

import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.entity.app.aiui.AIControlBean
import com.calbenor.ble.mgsmart.entity.app.aiui.AIGroupBean
import com.calbenor.ble.mgsmart.entity.app.aiui.AIParams
import com.calbenor.ble.mgsmart.entity.app.aiui.AITarget
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.IControlGroup
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

object AIControlUtil {
    @SuppressLint("CheckResult")
    fun executeAI(aiControl: AIControlBean) {
        // An unknown commandTarget, or a missing scene, group or device for the chosen target,
        // sends nothing.
        when (aiControl.commandTarget) {
            "scene" -> {
                aiControl.scene?.let {
                    MeshUtil.instance.sendScene(it.sceneId)
                }
            }
            "group" -> {
                aiControl.group?.let {
                    intervalSend(it.functions, it, it.target)
                }
            }
            "device" -> {
                aiControl.device?.let {
                    // A unitIndex of -1 addresses the whole device. A single unit is used only
                    // when the index is below productAttr.unitSize: with unitSize 3, index 2
                    // selects a loop, while index 3 falls back to the whole device.
                    if (it.unitIndex != -1 && it.productAttr.unitSize > it.unitIndex) {
                        val loop =
                            MeshLocalStoage.instance.getLoopBean(it.address, it.unitIndex)
                        // If storage has no loop for this address and index, the command goes to
                        // the whole device instead.
                        loop?.let { loopIt ->
                            intervalSend(it.functions, loopIt, it.target)
                        } ?: intervalSend(it.functions, it, it.target)
                    } else
                        intervalSend(it.functions, it, it.target)
                }
            }
        }
    }

    /**
     * 按20ms的间隔依次执行各个功能命令
     */
    @SuppressLint("CheckResult")
    private fun intervalSend(
        funcs: List<String>,
        control: IControl,
        target: AITarget?
    ) {
        // zip pairs each function name with one interval tick, so the nth name runs about n×20 ms
        // after subscribing. It finishes when the names run out, which also stops the otherwise
        // endless interval. An empty list sends nothing.
        val func = Observable.fromIterable(funcs)
        val interval = Observable.interval(20, TimeUnit.MILLISECONDS)
        // With a null target, every tick returns false and nothing is sent. The Boolean is never
        // read because subscribe() has no consumer.
        Observable.zip(func, interval, BiFunction <String, Long, Boolean> { t1, _ ->
            target?.let {
                controlFunc(control, t1, it)
                true
            } ?: false
        }).subscribe()
    }

    /**
     * Function names not matched below are ignored.
     */
    private fun controlFunc(control: IControl, function: String, target: AITarget) {
        when (function) {
            "onOff" -> {
                // Triad panels switch through TriadPanelUtil with their stored panel mode. Every
                // other control uses the generic on/off message.
                if (control is MGDeviceBean && control.deviceType == DeviceType.triadPanel) {
                    triadModeOnOff(target, control)
                }else {
                    MeshUtil.instance.onOffSet(control, target.isOnOff, 2)
                }
            }
            "cct" -> {
                // "add" and "minus" give a relative change, to a group or a single device. Other
                // modes fall through to an absolute set.
                if (target.cct?.mode == "minus" || target.cct?.mode == "add") {
                    target.cct?.let {
                        // getCCT returns a negative delta for "minus" and a positive one for
                        // "add", so one call covers both directions.
                        MeshUtil.instance.sendTemperatureDelta(
                            control,
                            getCCT(it, control),
                            2
                        )
                    }
                } else {
                    target.cct?.let {
                        val finalLevel = getCCT(it, control)
                        // Only results in 0..65535 are sent. A mode other than "setup" makes
                        // getCCT return 0, which is in range and is sent.
                        if (finalLevel in 0..65535) {
                            MeshUtil.instance.sendTemperature(control, finalLevel, 2)
                        }
                    }
                }
            }
            "level" -> {
                if (target.level?.mode == "minus" || target.level?.mode == "add") {
                    target.level?.let {
                        // As with cct, getLevel signs the delta according to the mode.
                        MeshUtil.instance.sendLevelDelta(
                            control,
                            getLevel(it, control),
                            2
                        )
                    }
                } else {
                    target.level?.let {
                        val finalLevel = getLevel(it, control)
                        // Out-of-range levels are dropped. A mode that getLevel does not handle
                        // yields 0, which is sent.
                        if (finalLevel in 0..65535) {
                            MeshUtil.instance.sendLevel(control, finalLevel, false, 2)
                        }
                    }
                }
            }
            "hsl" -> {
                // A missing or unparsable color string throws inside parseColor and is only
                // printed, so nothing is sent.
                try {
                    MeshUtil.instance.sendColor(
                        control,
                        Color.parseColor(target.hsl?.value),
                        2
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            "temperature" -> {
                // Temperature is handled only for triad panels; other controls ignore it.
                if (control is MGDeviceBean && control.deviceType == DeviceType.triadPanel) {
                   triadModeTemp(target, control)
                }
            }
            "speed" -> {
                // Fan speed is handled only for triad panels; other controls ignore it.
                if (control is MGDeviceBean && control.deviceType == DeviceType.triadPanel) {
                    triadModeSpeed(target, control)
                }
            }
            //三联面板模式
            "model" -> {
                if (control is MGDeviceBean && control.deviceType == DeviceType.triadPanel) {
                    // The value is parsed as a double and then truncated, so "2.0" and "2.7" both
                    // send mode 2. A non-numeric value sends nothing.
                    target.model?.value?.toDoubleOrNull()?.toInt()?.let {
                        TriadPanelUtil.INSTANCE.sendACMode(it, MeshLocalStoage.instance.getDeviceBean(control.address))
                    }
                }
            }
        }
    }

    /**
     * cct命令参数转换
     */
    private fun getCCT(params: AIParams, control: IControl): Int {
        // The control argument is not used. Example: mode "minus" with value "3000" returns
        // -cctK2Level(3000). A non-numeric value becomes cctK2Level(0).
        when (params.mode) {
            "setup", "add" -> {
                return DeviceUtil.cctK2Level(params.value.toDoubleOrNull()?.toInt() ?: 0)
            }
            "minus" -> {
                return -DeviceUtil.cctK2Level(params.value.toDoubleOrNull()?.toInt() ?: 0)
            }
            else -> {
                return 0
            }
        }
    }

    /**
     * level命令参数转化
     */
    private fun getLevel(params: AIParams, control: IControl): Int {
        var finalLevel = 0
        // Example: "add" with "20" gives percent2Level(20), and "minus" gives its negative. Any
        // other mode leaves 0.
        when (params.mode) {
            "add" -> {
                finalLevel =
                    DeviceUtil.percent2Level(params.value.toDoubleOrNull()?.toInt() ?: 0)
            }
            "minus" -> {
                finalLevel =
                    -DeviceUtil.percent2Level(params.value.toDoubleOrNull()?.toInt() ?: 0)
            }
            "setup" -> {
                // The percentage stays a double until after the curtain inversion. For a curtain,
                // "30.5" becomes 69.5, and percent2Level then receives 69.
                var percent = params.value.toDoubleOrNull() ?: 0.0
                //窗帘反转
                if (control.deviceType == DeviceType.curtain) {
                    percent = 100 - percent
                    LogUtils.e("窗帘组>>>", "level=$percent")
                }
                finalLevel = DeviceUtil.percent2Level(percent.toInt())
            }
        }
        return finalLevel
    }

    /**************** 三联面板 Start  ****************/

    /**
     * 三联面板：开关
     */
    private fun triadModeOnOff(
        target: AITarget,
        control: MGDeviceBean,
    ) {
        val onOff = target.isOnOff
        // The bean is read again from storage to get triadPanelConfig. If the device or its
        // panelMode is missing, nothing is sent.
        val bean = MeshLocalStoage.instance.getDeviceBean(control.address)
        bean?.triadPanelConfig?.panelMode?.let {
            TriadPanelUtil.INSTANCE.sendOnOff(onOff, it, bean)
        }
    }

    /**
     * 三联面板：风速
     */
    private fun triadModeSpeed(
        target: AITarget,
        control: MGDeviceBean,
    ) {
        // An unparsable speed, a missing device or a missing panelMode sends nothing.
        target.speed?.value?.toDoubleOrNull()?.toInt()?.let { speed ->
            val bean = MeshLocalStoage.instance.getDeviceBean(control.address)
            bean?.triadPanelConfig?.panelMode?.let {
                TriadPanelUtil.INSTANCE.sendSpeed(speed, it, bean)
            }
        }

    }

    /**
     * 三联面板：面板温度
     */
    private fun triadModeTemp(
        target: AITarget,
        control: MGDeviceBean,
    ) {
        // The temperature is truncated to an Int in the same way as speed, with the same silent
        // skips.
        target.temperature?.value?.toDoubleOrNull()?.toInt()?.let { temp ->
            val bean = MeshLocalStoage.instance.getDeviceBean(control.address)
            bean?.triadPanelConfig?.panelMode?.let {
                TriadPanelUtil.INSTANCE.sendTemp(temp, it, bean)
            }
        }
    }

    /**************** 三联面板 End  ****************/

    fun getDevList(group: IControlGroup): MutableList<MGDeviceBean> {
        // Any group that is not an AIGroupBean returns an empty list.
        val list = mutableListOf<MGDeviceBean>()
        if (group is AIGroupBean) {
            MeshUtil.instance.allDevInMesh.forEach {
                // A device with a single unit joins as a whole MGDeviceBean. A device with several
                // units adds one LoopBean per unit in the group, and a device with no units is
                // skipped.
                if (it.unitInfoList.size == 1) {
                    if (it.unitInfoList[0].groupList.contains(group.groupId)) {
                        list.add(MGDeviceBean(it))
                    }
                } else if (it.unitInfoList.size > 0) {
                    it.unitInfoList.forEach { unit ->
                        if (unit.groupList.contains(group.groupId)) {
                            // The LoopBean's unit index is the position that indexOf finds in
                            // unitInfoList.
                            list.add(LoopBean(it, it.unitInfoList.indexOf(unit)))
                        }
                    }
                }
            }
        }
        return list
    }
}
