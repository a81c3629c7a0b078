/*
 * Drives the left side of a device-choice screen: a tree of floors with their rooms. getItemType
 * sends FloorBean nodes to the floor provider and any other node to the room provider, which casts
 * them to RoomBean. A floor row toggles its rooms on click and shows a partial-check icon when any
 * device in any of its rooms is checked. A room row shows its device count, highlights itself when
 * its id matches selectRoom, and colours the count badge when any of its devices is checked. Rows
 * only reflect the check flags and selectRoom as they stood when the rows were last bound.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class GroupChoiceDevLeftAdapter : BaseNodeAdapter() {

    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is FloorBean) {
            return 0
        }
        return 1
    }

    /**
     * The providers are nested, not inner, classes, so room rows reach this field through
     * getAdapter().
     */
    var selectRoom: RoomBean? = null

    private class NoteFloorProvider(override val itemViewType: Int) :
        BaseNodeProvider(){

        override val layoutId = R.layout.item_group_choice_dev_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node = item as FloorBean
            helper.setText(R.id.tvHeadMenu, node.floorName)
            val mFCheckBox = helper.getView<ImageView>(R.id.mFCheckBox)

            // The nested firstOrNull is true as soon as one room has one checked device. An empty
            // roomList gives false.
            val existCheck =
                item.roomList.firstOrNull { it.deviceList.firstOrNull { dev -> dev.check } != null } != null
            if (existCheck) {
                mFCheckBox.visibility = View.VISIBLE
                // Only the partial-check image is ever used. The icon is hidden when no device is
                // checked.
                mFCheckBox.setImageResource(R.mipmap.ic_check_part)
            } else {
                mFCheckBox.visibility = View.GONE
            }

        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            //这样很好的可以实现点击展开和折叠
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteRoomProvider(override val itemViewType: Int) :
        BaseNodeProvider(){

        override val layoutId = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node = item as RoomBean
            helper.setText(R.id.tvSecondMenu, node.roomName)
            helper.setText(R.id.tvBleCount, node.deviceList.size.toString())

            val llMenu = helper.getView<LinearLayout>(R.id.llMenu)
            val select =
                getAdapter() is GroupChoiceDevLeftAdapter
                        && (getAdapter() as GroupChoiceDevLeftAdapter).selectRoom?.id == node.id
            llMenu.isSelected = select

            val tvBleCount = helper.getView<TextView>(R.id.tvBleCount)
            // Any checked device in the room switches the badge to the checked background with
            // blue text.
            val checkList = node.deviceList.filter { it.check }
            if (checkList.isNotEmpty()) {
                tvBleCount.setBackgroundResource(R.drawable.bg_dev_nums_check)
                tvBleCount.setTextColor(ContextCompat.getColor(tvBleCount.context, R.color.txtBlue))
            } else {
                tvBleCount.setBackgroundResource(R.drawable.bg_dev_nums)
                tvBleCount.setTextColor(Color.WHITE)
            }

        }

    }
}
