package com.calbenor.ble.mgsmart.ui.adapter.dlg

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import java.io.File

/**
 * The demo-data files to choose from: name and when each was last written.
 */
class VirtualDataAdapter : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_virtual_data) {

    override fun convert(holder: BaseViewHolder, item: File) {
        holder.setText(R.id.tvName, item.name)
        holder.setText(R.id.tvTime, TimeUtils.millis2String(item.lastModified()))
    }
}
