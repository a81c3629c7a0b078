/*
 * View contract where the presenter reads the selected room, which may be null, the checked and
 * unchecked IControl lists and a nullable level parent, and pushes back node lists, adapter
 * refreshes, select-all flags and an open percentage; selRoom, checkList and unCheckList below
 * give property access to three of the getters.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl

interface ICurtainFgm :BaseView{
    fun getSelRoom(): RoomBean?
    fun refreshDataList(list: List<BaseNode>)
    fun getCheckList(): List<IControl>
    fun getUnCheckList(): List<IControl>
    fun getLevelParent(): IControl?
    fun notifyAdapter()
    fun allSelChange(isAllCheck: Boolean, isUnAllCheck: Boolean)
    fun setOpenPercent(percent: Int)
}

// Property forms of the getters above, as the presenter reads them.
val ICurtainFgm.selRoom: RoomBean? get() = getSelRoom()
val ICurtainFgm.checkList: List<IControl> get() = getCheckList()
val ICurtainFgm.unCheckList: List<IControl> get() = getUnCheckList()
