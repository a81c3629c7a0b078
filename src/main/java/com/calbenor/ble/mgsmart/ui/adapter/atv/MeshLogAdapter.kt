/*
 * Binds one mesh log entry per row: the time field, read as epoch milliseconds and formatted by
 * TimeUtils.millis2String with its default pattern, and the message text.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.MeshLogBean

class MeshLogAdapter : BaseQuickAdapter<MeshLogBean, BaseViewHolder>(R.layout.item_mesh_log) {

    override fun convert(holder: BaseViewHolder, item: MeshLogBean) {
        holder.setText(com.calbenor.ble.mghome.R.id.tvTime, TimeUtils.millis2String(item.time))
        holder.setText(com.calbenor.ble.mghome.R.id.tvMsg, item.msg)
    }
}
