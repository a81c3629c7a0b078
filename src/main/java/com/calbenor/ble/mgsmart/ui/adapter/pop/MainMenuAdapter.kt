/*
 * Binds home menu tags in a grid, with the tag name as text and the icon as image. Both providers
 * use the same layout. One is registered as a normal cell (type 0) and one as a full-span cell
 * (type 1). getItemType decides which type each position uses.
 */
package com.calbenor.ble.mgsmart.ui.adapter.pop

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.HomeTagBean

class MainMenuAdapter : BaseNodeAdapter() {
    init {
        addNodeProvider(NoteProvider(0))
        addFullSpanNodeProvider(NoteProvider(1))
    }

    // The last item of an odd-sized list spans the full row
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // With 5 items, position 4 gets type 1 and positions 0 to 3 get type 0; with 4 items,
        // every position gets type 0.
        if (data.size % 2 == 0 || position + 1 != data.size) return 0
        else return 1
    }


    private class NoteProvider(itemViewType: Int) : BaseNodeProvider() {
        override val itemViewType = itemViewType
        override val layoutId = R.layout.item_main_menu
        override fun convert(holder: BaseViewHolder, item: BaseNode) {
            // Every node must be a HomeTagBean, or this cast throws.
            item as HomeTagBean
            holder.setText(R.id.tvName, item.tagName)
            holder.setImageResource(R.id.img, item.icon)
        }
    }


}
