/*
 * Builds a node list of floors, rooms and an add-room cell. getItemType maps each node's class to
 * one of the three providers registered in init. Floor rows span the full width, and tapping one
 * toggles its children through expandOrCollapse, with the arrow's selected state following
 * isExpanded. Room rows show the room name and the icon of the room's default type, with the
 * checkbox hidden.
 */
package com.calbenor.ble.mgsmart.ui.adapter.pop

import android.view.View
import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.adapter.AddRoomBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.utils.GlideUtils

class CreateFloorAdapter : BaseNodeAdapter(null) {

    /**
     * These item type numbers must match the values returned by getItemType.
     */
    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addNodeProvider(NoteRoomProvider(1))
        addNodeProvider(NoteAddRoomProvider(2))
    }

    /**
     * Any node that is neither a FloorBean nor an AddRoomBean becomes type 1, and that provider
     * casts it to RoomBean, so the data may hold only these three node kinds.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val bean = data[position]
        return when (bean) {
            is FloorBean -> 0
            is AddRoomBean -> 2
            else -> 1
        }
    }

    private class NoteFloorProvider constructor(override val itemViewType: Int) : BaseNodeProvider() {
        @get:LayoutRes
        override val layoutId: Int = R.layout.item_note_floor_create

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as FloorBean
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, item.floorName)

            // Set on every bind, so after expandOrCollapse redraws the row the arrow shows the new
            // expansion state.
            helper.getView<ImageView>(R.id.ivArrow).isSelected = item.isExpanded
        }

        /**
         * getAdapter() can be null if the provider is not attached, and then the tap does nothing.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            //展开列表
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_note_room_grid

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as RoomBean
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, item.roomName)
            // Hidden on every bind so the checkbox never appears in this list.
            helper.setGone(R.id.checkbox, true)

            val img = helper.getView<ImageView>(com.calbenor.ble.mghome.R.id.imgIcon)
            val roomDefType = item.roomDefType
            GlideUtils.loadImgRes(context, img, roomDefType.iconResId)
        }

        /**
         * Room and add-room taps pass their own position to the same expandOrCollapse call that
         * the floor row uses.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            //展开列表
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteAddRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_note_add_room

        /**
         * Nothing to bind; the add-room layout is shown as it is.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {

        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            //展开列表
            getAdapter()?.expandOrCollapse(position)
        }
    }
}
