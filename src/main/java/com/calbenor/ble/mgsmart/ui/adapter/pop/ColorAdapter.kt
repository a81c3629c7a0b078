/*
 * Shows a list of colour choices followed by one trailing add cell. setData appends a
 * PlaceholderNode after the colours, getItemType sends that node to the add provider and every
 * other node to the colour provider, and the colour provider marks the cell whose bean equals
 * selColor as selected.
 */
package com.calbenor.ble.mgsmart.ui.adapter.pop

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.CommColorBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.ui.custom.ColorView

class ColorAdapter : BaseNodeAdapter(null) {

    /**
     * Compared by equality in convert; assigning it does not redraw rows already on screen by
     * itself.
     */
    var selColor: CommColorBean? = null

    init {
        addNodeProvider(NoteColorProvider(0))
        addNodeProvider(NoteAddProvider(1))
    }

    /**
     * Must agree with the item types registered in init: 0 for colours, 1 for the placeholder.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return if (data[position] is PlaceholderNode) 1 else 0
    }

    /**
     * 设置数据，数据进行node包装
     */
    fun setData(list: List<CommColorBean>) {
        val newList: MutableList<BaseNode> = mutableListOf()
        newList.addAll(list)

        // The placeholder always goes last, so three colours give four rows with the add cell at
        // index 3.
        newList.add(PlaceholderNode())
        setNewInstance(newList)
    }

    /**
     * Inner so that convert can read selColor from the enclosing adapter.
     */
    private inner class NoteColorProvider constructor(override val itemViewType: Int) :
        BaseNodeProvider() {
        @get:LayoutRes
        override val layoutId: Int = R.layout.item_color_big

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as CommColorBean
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, item.name)

            val view = helper.getView<ColorView>(R.id.cvColor)
            view.setColor(item.color)
            view.isSelected = item == selColor
        }
    }

    private class NoteAddProvider constructor(override val itemViewType: Int) : BaseNodeProvider() {
        @get:LayoutRes
        override val layoutId: Int = R.layout.item_color_add

        /**
         * Nothing to bind; the add layout is shown as it is.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {

        }
    }
}
