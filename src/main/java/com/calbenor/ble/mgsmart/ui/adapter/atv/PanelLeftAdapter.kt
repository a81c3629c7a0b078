/*
 * Drives a floor → room list that also holds NoteAllBean rows, highlighting whichever room or
 * NoteAllBean node is currently selected. getItemType picks a provider by node class, and the
 * inner providers read the adapter's selNote while binding to decide each row's selected state.
 * Only floor rows expand or collapse on click.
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

class PanelLeftAdapter : BaseNodeAdapter() {
    /**
     * Holds the highlighted row: rooms match it by id, NoteAllBean rows by equality. Rows read it
     * only when bound, so after changing it the affected rows must be rebound to repaint.
     */
    var selNote: BaseNode? = null

    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
        addFullSpanNodeProvider(NoteAllProvider(2))
    }

    /**
     * Every node that is neither a FloorBean nor a NoteAllBean is treated as a room and cast to
     * RoomBean.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is FloorBean -> 0
            is NoteAllBean -> 2
            else -> 1
        }
    }

    private inner class NoteFloorProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_group_choice_dev_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as FloorBean
            helper.setText(R.id.tvHeadMenu, bean.floorName)
            helper.setGone(R.id.mFCheckBox, true)
            val ivExpand = helper.getView<ImageView>(R.id.ivExpand)
            // The arrow is forced visible and its selected state follows isExpanded, so it flips
            // after each toggle rebinds the row.
            if (ivExpand.visibility != View.VISIBLE)
                ivExpand.visibility = View.VISIBLE
            ivExpand.isSelected = bean.isExpanded
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }


    private inner class NoteRoomProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as RoomBean
            helper.setGone(R.id.mSCheckBox, true)
            helper.setText(R.id.tvSecondMenu, bean.roomName)
            helper.setText(R.id.tvBleCount, "${bean.deviceCount}")
            val llMenu = helper.getView<LinearLayout>(R.id.llMenu)

            // Copying the mutable property into a local lets the is-check smart-cast it to
            // RoomBean. Example: a selected RoomBean with the same id highlights this row; a
            // different id, a NoteAllBean or null leaves it unselected.
            val selNote = selNote
            val check =
                if (selNote is RoomBean) {
                    selNote.id == bean.id

                } else {
                    false
                }
            llMenu.isSelected = check
        }
    }

    private inner class NoteAllProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId: Int
            get() = R.layout.item_note_all

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as NoteAllBean
            helper.setGone(R.id.mSCheckBox, true)
            helper.setText(R.id.tvSecondMenu, bean.name)
            helper.setText(R.id.tvBleCount, "${bean.count}")
            val llMenu = helper.getView<LinearLayout>(R.id.llMenu)
            // True only when the selected node is a NoteAllBean equal to this item under equals.
            val check = selNote is NoteAllBean && selNote == item
            llMenu.isSelected = check
        }
    }
}
