/*
 * Shows chat messages in a list whose row layout is chosen by each AIChatBean's item type; every
 * row then gets the bean's message in its text view.
 */
package com.calbenor.ble.mgsmart.ui.adapter.pop

import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.aiui.AIChatBean

class AIChatAdapter : BaseMultiItemQuickAdapter<AIChatBean, BaseViewHolder>(null) {

    /**
     * Type 1 rows use the left layout and type 0 rows the right one; no other type has a layout
     * registered here.
     */
    init {
        addItemType(1, R.layout.item_ai_chat_left)
        addItemType(0, R.layout.item_ai_chat_right)
    }

    override fun convert(holder: BaseViewHolder, item: AIChatBean) {
        holder.getView<TextView>(com.calbenor.ble.mghome.R.id.tvText).text = item.message
    }
}
