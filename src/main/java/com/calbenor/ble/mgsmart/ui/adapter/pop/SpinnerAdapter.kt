/*
 * Lists plain strings in a popup, one name per row, with a divider under every row except the
 * last.
 */
package com.calbenor.ble.mgsmart.ui.adapter.pop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R

class SpinnerAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_spinner) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvName, item)
        // Hides the divider on the last row: with 3 items, position 2 gives 3 == 2 + 1.
        holder.setGone(R.id.line, data.size == holder.adapterPosition + 1)
    }
}
