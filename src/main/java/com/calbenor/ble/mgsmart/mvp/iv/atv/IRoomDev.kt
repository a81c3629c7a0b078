/*
 * View contract for a room's device list: the presenter pushes tree nodes through setListData and
 * reports each group, sort, move, removal, server-data or unsynced-device outcome through its own
 * callback.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface IRoomDev : BaseView {
    fun onDeleteGroupSuccess()
    fun onRemoveFromGroupSuccess(dev: MGDeviceBean)
    fun onSortSuccess()
    fun onMoveRoomSuccess()
    fun setListData(list: MutableList<BaseNode>)
    fun onRemoveFromRoomSuccess(dev: MGDeviceBean)
    fun onServerDataSuccess()
    fun onUnSyncList(list: List<MGDeviceBean>)
}
