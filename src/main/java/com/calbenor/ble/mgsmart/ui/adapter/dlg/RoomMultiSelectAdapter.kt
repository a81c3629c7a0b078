/*
 * Shows a collapsible tree of floors and their rooms with check boxes. getItemType sends floor
 * nodes to view type 0 and all other nodes to type 1, and the two providers registered in init
 * draw those types. Tapping a floor row expands or collapses its rooms. Each check box is set from
 * its node's check flag on bind.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class RoomMultiSelectAdapter : BaseNodeAdapter() {

    init {
        addFullSpanNodeProvider(FloorNoteProvider())
        addFullSpanNodeProvider(RoomNoteProvider())
    }

    /**
     * The returned numbers must match the providers' itemViewType values; a FloorBean at position
     * 0 gives 0, so FloorNoteProvider draws it.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is FloorBean -> {
                0
            }
            else -> {
                1
            }
        }
    }

    private class FloorNoteProvider : BaseNodeProvider() {
        override val itemViewType: Int
            get() = 0
        override val layoutId: Int
            get() = R.layout.item_room_mutli_select_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val floor = item as FloorBean
            helper.setText(R.id.tvFloorName, floor.floorName)
            val cbFloor = helper.getView<CheckBox>(R.id.cbFloor)
            cbFloor.isChecked = floor.check
        }

        /**
         * If the provider is not attached to an adapter, the tap does nothing.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.let {
                it.expandOrCollapse(position)
            }
        }
    }

    private class RoomNoteProvider : BaseNodeProvider() {
        override val itemViewType: Int
            get() = 1
        override val layoutId: Int
            get() = R.layout.item_room_multi_select_room

        /**
         * Every node that is not a FloorBean lands here, so it must be a RoomBean or the cast
         * fails.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val room = item as RoomBean
            helper.setText(R.id.tvRoomName, room.roomName)
            val cbRoom = helper.getView<CheckBox>(R.id.cbRoom)
            cbRoom.isChecked = room.check
        }

    }

}
