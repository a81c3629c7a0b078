/*
 * Shows a two-level picker in which floor headers and room rows share one adapter. getItemType
 * sends each FloorBean to the header provider and every other node to the room provider. Both
 * providers are registered full-span, so each fills a whole grid row. The room whose id matches
 * initRoom gets its name drawn with a gradient. initRoom must be set before rows bind, and a later
 * change only shows once the rows are redrawn.
 */
package com.calbenor.ble.mgsmart.ui.adapter.pop

import android.view.View

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class RoomSelAdapter : BaseNodeAdapter() {
    init {
        addFullSpanNodeProvider(FloorNoteProvider())
        addFullSpanNodeProvider(RoomNoteProvider())
    }

    /**
     * The returned types must match the itemViewType of the providers registered above: 0 picks
     * FloorNoteProvider and 1 picks RoomNoteProvider.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is FloorBean -> 0
            else -> 1
        }
    }

    var initRoom: RoomBean? = null
    //sub level
    private class RoomNoteProvider : BaseNodeProvider() {
        override val itemViewType: Int = 1

        override val layoutId: Int = R.layout.item_sel_room_content

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean: RoomBean =
                item as? RoomBean ?: return
            val adapter: RoomSelAdapter =
                getAdapter() as RoomSelAdapter
            // Matching is by id, so a different RoomBean instance with the same id is still
            // highlighted. The setter runs in both branches because a recycled view keeps the
            // gradient state of the row it showed before.
            if (adapter.initRoom != null && adapter.initRoom?.id == bean.id)
                helper.getView<GradientTextView>(R.id.tvRoomName).setNeedGradient(true)
            else
                helper.getView<GradientTextView>(R.id.tvRoomName).setNeedGradient(false)
            helper.setText(R.id.tvRoomName, bean.roomName)
        }
    }

    //root level
    private class FloorNoteProvider : BaseNodeProvider() {
        override val itemViewType: Int = 0

        override val layoutId: Int = R.layout.item_sel_room_head

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean: FloorBean =
                item as FloorBean
            helper.setText(R.id.tvName, bean.floorName)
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
