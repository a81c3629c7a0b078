/*
 * Sends on/off, level, colour temperature and HSL colour commands through MeshUtil to a list of
 * controls, as shared behaviour for the presenters that extend this class. Each control method
 * walks the list and sends that element's command. Before the send, if the element equals
 * TempGroupUtil's temp group, startReplaceTempList is called. After the loop, the whole list is
 * stored in MeshLocalStoage as its controlList. The protected controlList is a separate working
 * list that subclasses fill and clearControlList empties.
 */
package com.calbenor.ble.mgsmart.mvp.presenter

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.IControlDevice
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.utils.ColorUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil

/**
 * 控制相关的presenter
 * 一些公共控制方法
 */
abstract class CommControlPresenter<V : BaseView> : BasePresenter<V>() {

    @JvmField
    protected val controlList: MutableList<IControl> = ArrayList()
    protected fun getControlList(): List<IControl> {
        return controlList
    }

    fun clearControlList() {
        controlList.clear()
    }


    fun setNewControlList(sendList: List<IControl>) {}
    fun controlOnOff(list: List<IControl>, isOnOff: Boolean, ackType: Byte) {
        for (control in list) {
            // The check runs per element before its own command, so the temp group entry triggers
            // startReplaceTempList once for each time it appears in the list.
            if (control == TempGroupUtil.getInstance().tempGroup) {
                TempGroupUtil.getInstance().startReplaceTempList()
            }
            MeshUtil.getInstance().onOffSet(control, isOnOff, ackType)
        }
        // Assigned after every send, replacing whatever was stored before; an empty list still
        // overwrites the stored one with an empty list.
        MeshLocalStoage.getInstance().controlList = list
    }

    fun controlLevel(list: List<IControl>, level: Int, ackType: Byte) {
        for (control in list) {
            if (control == TempGroupUtil.getInstance().tempGroup) {
                TempGroupUtil.getInstance().startReplaceTempList()
            }
            MeshUtil.getInstance().sendLevel(
                    control,
                    level,
                    if (control is IControlDevice) {
                        ackType
                    } else {
                        0
                    })
        }
        MeshLocalStoage.getInstance().controlList = list
    }

    fun controlCtlTemperature(list: List<IControl>, temperature: Int, ackType: Byte) {
        for (control in list) {
            if (control == TempGroupUtil.getInstance().tempGroup) {
                TempGroupUtil.getInstance().startReplaceTempList()
            }
            MeshUtil.getInstance().sendTemperature(
                    control,
                    temperature,
                    if (control is IControlDevice) {
                        ackType
                    } else {
                        0
                    })
        }
        MeshLocalStoage.getInstance().controlList = list
    }

    fun controlHSL(list: List<IControl>, level: Int, color: Int, ackType: Byte) {
        // Converted once outside the loop, and only the first two HSV components are sent.
        val hsv: ShortArray = ColorUtil.color2HSV(color)
        for (control in list) {
            if (control == TempGroupUtil.getInstance().tempGroup) {
                TempGroupUtil.getInstance().startReplaceTempList()
            }
            // Unlike level and temperature, ackType is passed unchanged whatever the control's
            // type. level.toShort() keeps the low 16 bits, so 40000 becomes -25536.
            MeshUtil.getInstance().sendColor(
                    control,
                    level.toShort(), hsv[0], hsv[1],
                    ackType
            )
        }
        MeshLocalStoage.getInstance().controlList = list
    }
}
