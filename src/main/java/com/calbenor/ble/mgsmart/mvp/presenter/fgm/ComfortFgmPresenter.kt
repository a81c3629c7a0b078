/*
 * Builds the list for the comfort fragment by walking every floor and room from MeshLocalStoage.
 * For each room it keeps only online devices of type triadPanel whose triadPanelConfig exists and
 * whose panelMode equals the requested mode. It then hides the view's progress indicator and
 * passes the nodes to showNotes.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.fgm

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IComfortFgm

class ComfortFgmPresenter : BasePresenter<IComfortFgm>() {

    fun refreshList(panelMode: Int, selRoom: RoomBean?) {
        val roomList = ArrayList<BaseNode>()
        //初始化根据floor -> Room -device遍历
        val floors = MeshLocalStoage.instance.getServiceData()
        for (floor in floors) {
            val rooms = floor.getRoomList()
            for (room in rooms) {
                //是否只看选中的room
                if (selRoom != null && selRoom.id != room.id) {
                    continue
                }
                val mgDeviceBeans = room.getDeviceList()

                val noteList = mgDeviceBeans.mapNotNull {
                    val onLine = !it.isOffline()
                    val panelConfig = it.triadPanelConfig
                    if (onLine && it.deviceType == DeviceType.triadPanel
                        && panelConfig != null
                        && panelMode == panelConfig.panelMode
                    ) it
                    else null
                }
                // Rooms with no matching panel are skipped, so a room node with no children is
                // never added.
                if (noteList.isEmpty()) {
                    continue
                }

                // With no room selected, each room becomes a parent node holding its panels as
                // children; with a room selected, its panels are added flat. For example, a room
                // with two matching panels yields one room node with two children, or two
                // top-level panel nodes.
                if (selRoom == null) {
                    //child
                    room.childNoteList = noteList
                    roomList.add(room)
                }else roomList.addAll(noteList)
            }
        }

        mView.hideProgress()
        //刷新
        mView.showNotes(roomList)
    }
}
