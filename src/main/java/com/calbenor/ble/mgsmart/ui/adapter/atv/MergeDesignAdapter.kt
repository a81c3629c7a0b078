/*
 * Binds a merged design row with its name, its delay time followed by ms, and its repeat count
 * followed by the Chinese word for times.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.design.DesignBean

class MergeDesignAdapter : BaseQuickAdapter<DesignBean, BaseViewHolder>(R.layout.item_merge_design_list){

    override fun convert(holder: BaseViewHolder, item: DesignBean) {
        holder.setText(R.id.tnName,item.name)
        holder.setText(com.calbenor.ble.mghome.R.id.tvTime,"${item.delayTime}ms")
        holder.setText(R.id.tvNum,"${item.repeatNum}次")
    }

}
