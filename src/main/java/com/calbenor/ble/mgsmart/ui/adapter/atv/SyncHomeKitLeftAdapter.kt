/*
 * Shows a floor/room list in which clicking a floor row expands or collapses its rooms, and the
 * room whose id matches selectRoom is marked as selected. getItemType sends FloorBean nodes to
 * provider 0 and every other node to provider 1, and both providers are full span. The checkbox
 * and count views of both layouts are hidden, so the rows act only as a navigation list.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class SyncHomeKitLeftAdapter : BaseNodeAdapter() {

    /**
     * Only read while a room row binds, so after changing it the rows must be rebound before the
     * highlight moves.
     */
    var selectRoom: RoomBean? = null

    private class NoteFloorProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_group_choice_dev_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as FloorBean
            helper.setText(R.id.tvHeadMenu, item.floorName)
            helper.setGone(R.id.mFCheckBox, true)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            // The position passed in is the floor's own adapter position, which expandOrCollapse
            // uses to toggle that floor's child rooms.
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as RoomBean
            helper.setGone(R.id.mSCheckBox, true)
            helper.setGone(R.id.tvBleCount, true)
            helper.setText(R.id.tvSecondMenu, item.roomName)

            var isSelect = false
            // If no adapter is attached, or it is some other adapter, no room is marked as
            // selected.
            if (getAdapter() is SyncHomeKitLeftAdapter) {
                val adapter = getAdapter() as SyncHomeKitLeftAdapter
                adapter.selectRoom?.let {
                    if (item.id == it.id) {
                        isSelect = true
                    }
                }
            }
            // False is assigned too, because a recycled row may still be selected from its earlier
            // item.
            helper.getView<LinearLayout>(R.id.llMenu).apply {
                this.isSelected = isSelect
            }
        }
    }

    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))

    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // Any node that is not a FloorBean goes to the room provider, which casts it to RoomBean.
        return if (data[position] is FloorBean) 0 else 1
    }
}
