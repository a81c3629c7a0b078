/*
 * Lists found devices as numbered rows showing address and signal strength. The number is the row
 * position plus one, followed by "、", so position 0 shows "1、".
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

class AddDeviceAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_add_device) {
    override fun convert(holder: BaseViewHolder, item: MGDeviceBean) {
        holder.setText(R.id.tvNumber, String.format("%s、", holder.layoutPosition + 1))
        holder.setText(R.id.tvMac, item.address)
        holder.setText(R.id.tvRssi, item.rssi.toString())
    }
}
