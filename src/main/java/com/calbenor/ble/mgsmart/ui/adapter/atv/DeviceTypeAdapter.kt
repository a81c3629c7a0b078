/*
 * Shows a two-level, expandable list of device types. getItemType sends a DeviceTypeBean at level
 * 1 to the product-row provider (type 1) and every other node to the type-row provider (type 0).
 * Both providers are registered in init as full-span rows. Each row shows a name and a count, and
 * it highlights itself when its deviceType and productId both equal those of selType. selType is
 * only read while rows are bound, so a changed selection shows once the rows are rebound.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.adapter.DeviceTypeBean

class DeviceTypeAdapter : BaseNodeAdapter() {

    /**
     * Each row compares its own fields with this value. When this is null, a row is highlighted
     * only if its own deviceType and productId are both null.
     */
    var selType: DeviceTypeBean? = null

    init {
        // The numbers given to the providers must match what getItemType returns: 0 for type rows
        // and 1 for product rows.
        addFullSpanNodeProvider(NoteTypeProvider(0))
        addFullSpanNodeProvider(NoteProductProvider(1))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is DeviceTypeBean) {
            // The choice depends only on level. A DeviceTypeBean at any other level, and any other
            // node, gets type 0.
            if (node.level == 1) {
                return 1
            }
        }
        return 0
    }

    /**
     * Declared inner so that convert can read the adapter's selType.
     */
    private inner class NoteTypeProvider(override val itemViewType: Int) :
        BaseNodeProvider(){

        override val layoutId = R.layout.item_note_dev_type

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node = item as DeviceTypeBean
            helper.setText(R.id.tvName, node.name)
            helper.setText(R.id.tvBleCount, node.count.toString())
            val ivSelect = helper.getView<ImageView>(R.id.ivExpand)
            // The arrow view's selected state mirrors the node's isExpanded flag.
            ivSelect.isSelected = node.isExpanded
            val linearLayout = helper.getView<LinearLayout>(R.id.llLayout)
            linearLayout.isSelected =
                node.deviceType == selType?.deviceType &&
                        node.productId == selType?.productId
        }
    }

    private inner class NoteProductProvider(override val itemViewType: Int) :
        BaseNodeProvider() {

        override val layoutId = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val node = item as DeviceTypeBean
            // Product rows reuse the room-choice layout, so its checkbox is hidden here.
            helper.setGone(R.id.mSCheckBox, true)
            helper.setText(R.id.tvSecondMenu, node.name)
            helper.setText(R.id.tvBleCount, node.count.toString())
            val linearLayout = helper.getView<LinearLayout>(R.id.llMenu)
            linearLayout.isSelected =
                node.deviceType == selType?.deviceType &&
                        node.productId == selType?.productId
        }

    }

}
