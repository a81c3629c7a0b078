/*
 * Shows a grid of rooms to pick from, followed by an entry for a custom room. getItemType gives
 * AddRoomBean nodes type 1 and every other node type 0, and each provider is built with the type
 * it renders. Room cells show the name, a checkbox from the node's check flag and a built-in icon
 * from its room type.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.adapter.AddRoomBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.utils.GlideUtils

class RoomGridAdapter : BaseNodeAdapter() {

    /**
     * Any node that is not an AddRoomBean falls to type 0, whose provider casts it to RoomBean.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is AddRoomBean -> {
                1
            }
            else -> {
                0
            }
        }
    }

    init {
        // The types passed here must match the values returned by getItemType.
        addNodeProvider(NoteRoomProvider(0))
        addNodeProvider(NoteAddRoomProvider(1))
    }


    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_note_room_grid

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val room = item as RoomBean
            helper.setText(R.id.tvName, room.roomName)
            val ivState = helper.getView<ImageView>(R.id.checkbox)
            ivState.isSelected = room.check
            GlideUtils.loadImgRes(
                context,
                helper.getView(R.id.imgIcon),
                room.roomDefType.iconResId
            )
        }

        /**
         * The body is empty, so this provider takes no action on a click.
         */
        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
        }
    }


    private class NoteAddRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_note_add_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The label is fixed; nothing is read from the node.
            helper.setText(R.id.tvName, "自定义房间")

        }

        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
        }
    }
}
