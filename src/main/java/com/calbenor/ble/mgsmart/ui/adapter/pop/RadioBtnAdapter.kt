/*
 * Binds a list of strings as radio-style buttons. The item at selectIndex is drawn selected, with
 * a gradient, and -1 means no item is selected. convert reads selectIndex only while binding, so
 * the adapter must be refreshed after the index changes.
 */
package com.calbenor.ble.mgsmart.ui.adapter.pop

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class RadioBtnAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_device_type_name) {

    var selectIndex = -1

    override fun convert(holder: BaseViewHolder, item: String) {
        val textView = holder.getView<GradientTextView>(R.id.tvType)
        // Gradient follows the selection state, so unselected rows lose any gradient left on a
        // recycled view.
        textView.isSelected = holder.adapterPosition == selectIndex
        textView.setNeedGradient(textView.isSelected)
        textView.text = item
    }
}
