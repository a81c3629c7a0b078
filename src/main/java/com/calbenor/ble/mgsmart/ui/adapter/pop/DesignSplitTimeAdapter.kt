/*
 * Lists split-time options, each titled with its time in milliseconds. The selected option is
 * marked with a check mark and accent-coloured text.
 */
package com.calbenor.ble.mgsmart.ui.adapter.pop

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.ui.pop.PopDesignSplitTime

class DesignSplitTimeAdapter : BaseQuickAdapter<PopDesignSplitTime.SplitTimeBean, BaseViewHolder>(R.layout.item_desgin_split_time, null) {

    override fun convert(holder: BaseViewHolder, item: PopDesignSplitTime.SplitTimeBean) {
        // A time of 200 is shown as "200ms".
        holder.setText(com.calbenor.ble.mghome.R.id.tvTitle, "${item.time}ms")
        holder.setVisible(R.id.ivGou, item.sel)

        // Both branches set the colour because rows are reused; without the else branch, a
        // recycled row could keep the accent colour.
        if (item.sel) {
            holder.setTextColor(com.calbenor.ble.mghome.R.id.tvTitle, ContextCompat.getColor(context, R.color.colorAccent))
        } else {
            holder.setTextColor(com.calbenor.ble.mghome.R.id.tvTitle, ContextCompat.getColor(context, R.color.txt2))
        }
    }
}
