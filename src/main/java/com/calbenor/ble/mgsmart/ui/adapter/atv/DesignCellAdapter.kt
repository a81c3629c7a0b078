/*
 * Each row shows either an add icon or a design name. An item flagged isAddModel shows only the
 * icon, and any other item shows only its controlName. Both views are set on each bind because
 * rows are recycled.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.design.DeviceDesignBean

class DesignCellAdapter : BaseQuickAdapter<DeviceDesignBean, BaseViewHolder>(R.layout.item_design_name) {

    override fun convert(holder: BaseViewHolder, item: DeviceDesignBean) {
        if (item.isAddModel) {
            holder.setGone(R.id.ivAdd, false)
            holder.setGone(R.id.tvName, true)
        } else {
            holder.setGone(R.id.ivAdd, true)
            holder.setGone(R.id.tvName, false)
            holder.setText(R.id.tvName, item.controlName)
        }
    }
}
