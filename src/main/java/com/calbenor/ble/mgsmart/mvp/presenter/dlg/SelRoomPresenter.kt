/*
 * Asks RoomModel for every floor, with its rooms, of the mesh whose id MeshUtil holds, and hands
 * the result to the room picker. Only requestSuccess is overridden, so a failed request is left to
 * MyRequestBack's own handling.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.dlg

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.dlg.ISelRoom
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

/**
 * Loads the floors and rooms of the current mesh for the room picker.
 */
class SelRoomPresenter : BasePresenter<ISelRoom>() {

    private val roomModel = RoomModel()

    fun getRoomList() {
        roomModel.getAllFloorAndRoom(MeshUtil.getInstance().meshId, mView.mContext(),
            object : MyRequestBack<Map<String, List<FloorBean>>>() {
                override fun requestSuccess(result: ResultBean<Map<String, List<FloorBean>>>) {
                    // A 200 code sends the floors to the view; any other code shows the server's
                    // message.
                    if (result.code == 200) {
                        // A missing data map or a missing "floorList" key gives the view an empty
                        // list rather than null.
                        mView.onRoomListResult(result.data?.get("floorList") ?: emptyList())
                    } else {
                        mView.showToast(result.msg)
                    }
                }
            })
    }
}
