/*
 * Lists CommonBean entries in the item_common layout. Each row shows the entry's name and the
 * bytes from getBytes, rendered as text by the toHexString extension.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.third.CommonBean
import com.brivirix.device.mg.serialport.utils.toHexString

class TcpCommonAdapter : BaseQuickAdapter<CommonBean, BaseViewHolder>(R.layout.item_common) {
    override fun convert(holder: BaseViewHolder, item: CommonBean) {
        holder.setText(R.id.tvName, item.name)
        val byteArray = item.getBytes()
        holder.setText(R.id.tvCommon, byteArray.toHexString())
    }
}
