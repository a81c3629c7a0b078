/*
 * View contract where the presenter reads the selected room, checked and unchecked IControl lists
 * and the level parent, and pushes node lists, function enable flags, temperature and lightness
 * percentages and select-all state; all four getters also have property forms below.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl

interface ILightFgm :BaseView{
    fun getSelRoom(): RoomBean?
    fun refreshDataList(list: List<BaseNode?>)
    fun getCheckList(): List<IControl>
    fun getUnCheckList(): List<IControl>
    fun getLevelParent(): IControl?
    fun changeFunctionEnable(functionId: Int, enable: Boolean)
    fun setTemperature(temperPercent:Int)
    fun setLightness(lightPercent: Int)
    fun allSelChange(isAllCheck: Boolean, isUnAllCheck: Boolean)
}

// Property forms of the getters above, as the presenter reads them.
val ILightFgm.selRoom: RoomBean? get() = getSelRoom()
val ILightFgm.checkList: List<IControl> get() = getCheckList()
val ILightFgm.unCheckList: List<IControl> get() = getUnCheckList()
val ILightFgm.levelParent: IControl? get() = getLevelParent()
