/*
 * Shows a two-level list of floor and room nodes. getItemType tags floors as 0 and everything else
 * as 1, which picks the floor or room provider registered in init. Tapping a floor row expands or
 * collapses its rooms. Room rows show their device count and are highlighted when their id equals
 * selectRoom's id.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class DevLeftAdapter : BaseNodeAdapter() {
    /**
     * Read only while room rows bind, and nothing here rebinds rows when it is set.
     */
    var selectRoom: RoomBean? = null

    init {
        // These type numbers must match the values getItemType returns.
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // Any non-floor node becomes type 1, and the room provider casts it to RoomBean.
        return when (data[position]) {
            is FloorBean -> 0
            else -> 1
        }
    }

    private class NoteFloorProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_group_choice_dev_floor
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as FloorBean
            helper.setText(R.id.tvHeadMenu, entity.floorName)
            helper.setGone(R.id.mFCheckBox, true)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            // Toggles this floor's child rooms.
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_group_choice_dev_room
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as RoomBean
            helper.setGone(R.id.mSCheckBox, true)
            helper.setText(R.id.tvSecondMenu, entity.roomName)
            // A null deviceList shows as 0.
            helper.setText(R.id.tvBleCount, (entity.deviceList?.size ?: 0).toString())
            val selectRoom = (getAdapter() as? DevLeftAdapter)?.selectRoom
            // Rooms are matched by id, so a different RoomBean instance with the same id still
            // counts as selected.
            val isSelect = entity.id == selectRoom?.id
            helper.getView<LinearLayout>(R.id.llMenu).isSelected = isSelect
        }
    }
}
