/*
 * Renders the left-hand menu of a device picker as a two-level tree of floors and the rooms under
 * them, using one provider per level. Floor rows collapse or expand their rooms when tapped. Each
 * room row shows a count and is highlighted when it matches `selectRoom`. The count and the
 * highlight read `spinnerType` and `selectRoom` only while a row is bound, so a change to either
 * field shows up only when that row is bound again.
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
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class PanelSelDevLeftAdapter : BaseNodeAdapter() {
    /**
     * Chooses which count a room row shows: the value 2 means scenes, and any other value means
     * devices plus groups.
     */
    var spinnerType = 0
    /**
     * The room row whose `id` equals this room's `id` is highlighted; when it is null, no row is
     * highlighted.
     */
    var selectRoom: RoomBean? = null

    init {
        // The floor provider is registered for type 0 and the room provider for type 1, matching
        // the numbers `getItemType` returns.
        addFullSpanNodeProvider(NoteFloorProvider())
        addFullSpanNodeProvider(NoteRoomProvider())
    }

    override fun getItemType(
        data: List<BaseNode>,
        position: Int
    ): Int {
        // `FloorBean` nodes map to 0; any other node maps to 1 and is bound by the room provider,
        // which casts it to `RoomBean`.
        return when (data[position]) {
            is FloorBean -> 0
            else -> 1
        }
    }

    /*一级节点标签*/
    private class NoteFloorProvider : BaseNodeProvider() {
        override val itemViewType: Int = 0
        override val layoutId: Int = R.layout.item_group_choice_dev_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as FloorBean
            helper.setText(R.id.tvHeadMenu, bean.floorName)
            helper.getView<ImageView>(R.id.mFCheckBox).visibility = View.GONE
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    /*二级节点标签*/
    private class NoteRoomProvider : BaseNodeProvider() {
        override val itemViewType: Int = 1
        override val layoutId: Int = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as RoomBean
            helper.setText(R.id.tvSecondMenu, bean.roomName)

            // For example, a room with 3 devices, 1 group and 2 scenes shows "4" when
            // `spinnerType` is 0 and "2" when it is 2.
            val count = if ((getAdapter() as PanelSelDevLeftAdapter).spinnerType != 2)
            //如果没有任何设备则都显示0
            { bean.deviceList.size + bean.groupList.size }
            else bean.sceneList.size
            helper.setText(R.id.tvBleCount, count.toString())

            val selectRoom = if (getAdapter() is PanelSelDevLeftAdapter)
                (getAdapter() as PanelSelDevLeftAdapter).selectRoom
            else null
            val matchSelect = if (selectRoom != null)
                bean.id == selectRoom.id
            else false

            // A room is highlighted only when `selectRoom` is non-null and its `id` matches, so
            // that `llMenu`'s selected state can change its look.
            helper.getView<LinearLayout>(R.id.llMenu).isSelected = matchSelect
            helper.getView<ImageView>(R.id.mSCheckBox).visibility = View.GONE
        }
    }
}
