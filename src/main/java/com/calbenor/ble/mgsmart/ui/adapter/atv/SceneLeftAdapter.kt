/*
 * Drives a collapsible side menu of floors with their rooms plus an "all" entry, built on
 * BaseNodeAdapter's node tree. getItemType maps each node's class to one of three view types, and
 * a full-span provider renders each type. Floor rows expand or collapse on click, while room and
 * all rows are highlighted from selNote, which is read only while binding.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.adapter.NoteAllBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class SceneLeftAdapter() : BaseNodeAdapter() {
    /**
     * Declared above init because the init block reads these values when it registers the
     * providers.
     */
    private val TYPE_FLOOR = 0
    private val TYPE_ROOM = 1
    private val TYPE_ALL = 2
    init {
        addFullSpanNodeProvider(NoteFloorProvider(TYPE_FLOOR))
        addFullSpanNodeProvider(NoteRoomProvider(TYPE_ROOM))
        addFullSpanNodeProvider(NoteAllProvider(TYPE_ALL))
    }
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // Any node that is neither FloorBean nor NoteAllBean is treated as a room, so it must be a
        // RoomBean or the room provider's cast throws.
        val baseNode = data[position]
        return when (baseNode) {
            is FloorBean ->  TYPE_FLOOR
            is NoteAllBean-> TYPE_ALL
            else ->TYPE_ROOM
        }
    }


    /**
     * Setting this does not redraw anything by itself; the highlighted rows change only after they
     * are rebound.
     */
    var selNote: BaseNode? = null

    private inner class NoteFloorProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_group_choice_dev_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as FloorBean
            helper.setText(R.id.tvHeadMenu, item.floorName)
            helper.setGone(R.id.mFCheckBox, true)

            //修飾展開摺疊
            helper.getView<ImageView>(R.id.ivExpand).apply {
                // The arrow is forced visible and shows selected while the floor is expanded.
                if (visibility != View.VISIBLE) visibility = View.VISIBLE
                isSelected = item.isExpanded
            }
        }


        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            // Uses the click position to toggle this floor's children in the tree.
            getAdapter()?.expandOrCollapse(position)
        }

    }

    /**
     * 房间
     */
    private inner class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as RoomBean
            helper.setGone(R.id.mSCheckBox, true)
            helper.setText(R.id.tvSecondMenu, item.roomName)
            // A null sceneList counts as 0.
            helper.setText(R.id.tvBleCount, "${item.sceneList?.size ?: 0}")
            // Highlighted only when selNote is a room with the same id.
            helper.getView<LinearLayout>(R.id.llMenu).isSelected = if (selNote is RoomBean) {
                (selNote as RoomBean).id == item.id
            } else false
        }
    }


    private inner class NoteAllProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_all

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as NoteAllBean
            helper.setGone(R.id.mSCheckBox, true)
            helper.setText(R.id.tvSecondMenu, item.name)
            helper.setText(R.id.tvBleCount, "${item.count}")
            // Any NoteAllBean selection highlights every all row.
            helper.getView<LinearLayout>(R.id.llMenu).isSelected = selNote is NoteAllBean
        }
    }
}
