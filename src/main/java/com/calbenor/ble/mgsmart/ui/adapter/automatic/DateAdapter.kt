/*
 * Renders date labels and highlights, with selection and a gradient, each row whose adapter
 * position is in mSelList.
 */
package com.calbenor.ble.mgsmart.ui.adapter.automatic

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class DateAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_device_type_name) {
    /**
     * Holds positions, not label values, and null selects none. With [0, 2], the first and third
     * rows are highlighted.
     */
    var mSelList: List<Int>? = null

    override fun convert(holder: BaseViewHolder, item: String) {
        val gradientTextView = holder.getView<GradientTextView>(R.id.tvType)
        gradientTextView.isSelected = mSelList?.contains(holder.adapterPosition) == true
        gradientTextView.setNeedGradient(gradientTextView.isSelected)
        gradientTextView.text = item
    }
}
