/*
 * Shows a two-level list with BaseNodeAdapter: floors as heading rows, and their rooms beneath
 * them. getItemType picks a view type by the node's class, and the provider registered for that
 * type in init draws the row, setting only its name text. setNewInstance opens every floor before
 * the list reaches the base adapter, so rooms show without a tap.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

/**
 * Rooms to move devices to, under their floors. Floors are headings and always show their rooms; the dialog's item
 * click picks a room.
 */
class MoveDevRoomAdapter : BaseNodeAdapter() {

    /**
     * Full-span providers make both floor and room rows take the whole width when the list is laid
     * out in a grid.
     */
    init {
        addFullSpanNodeProvider(FloorProvider())
        addFullSpanNodeProvider(RoomProvider())
    }

    /**
     * Only top-level nodes are marked as opened; a null list is passed on to the base adapter
     * unchanged.
     */
    override fun setNewInstance(list: MutableList<BaseNode>?) {
        // Every floor is opened, so its rooms are in the list to pick from.
        list?.forEach { if (it is BaseExpandNode) it.isExpanded = true }
        super.setNewInstance(list)
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // A FloorBean is TYPE_FLOOR and any other node is drawn as a room; these values must match
        // the providers' itemViewType.
        return if (data[position] is FloorBean) TYPE_FLOOR else TYPE_ROOM
    }

    private class FloorProvider : BaseNodeProvider() {
        override val itemViewType: Int
            get() = TYPE_FLOOR
        override val layoutId: Int
            get() = R.layout.item_move_dev_room_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The cast holds because getItemType sends only FloorBean nodes to this provider.
            helper.setText(R.id.tvFloorName, (item as FloorBean).floorName)
        }
    }

    private class RoomProvider : BaseNodeProvider() {
        override val itemViewType: Int
            get() = TYPE_ROOM
        override val layoutId: Int
            get() = R.layout.item_move_dev_room_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Any node that is not a FloorBean reaches here, so every child node is expected to be
            // a RoomBean.
            helper.setText(R.id.tvRoomName, (item as RoomBean).roomName)
        }
    }

    companion object {
        private const val TYPE_FLOOR = 0
        private const val TYPE_ROOM = 1
    }
}
