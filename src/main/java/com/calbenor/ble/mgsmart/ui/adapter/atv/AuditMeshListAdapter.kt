/*
 * Fills each audit mesh row with the mesh name and its numeric id as text. A handover line is
 * built from the user name and a date formatted by HistoryListAdapter.getTimeDate.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.utils.APPUtils

class AuditMeshListAdapter : BaseQuickAdapter<AuditMeshInfoBean, BaseViewHolder>(R.layout.item_audit_mesh) {
    override fun convert(holder: BaseViewHolder, item: AuditMeshInfoBean) {
        ClickUtils.applyPressedViewScale(holder.itemView)
        holder.setText(R.id.tvName, item.meshName)
        holder.setText(R.id.tvMeshId, item.meshId.toString())
        val timeDate = HistoryListAdapter.getTimeDate(item.createTime)
        // HD builds put the date on its own line after a line break. Other builds keep it on the
        // same line after a run of spaces.
        if (APPUtils.isHDVersions) {
            holder.setText(R.id.tvHandInfo, "移交人：" + item.userName + "      \n" + timeDate)
        } else {
            holder.setText(R.id.tvHandInfo, "移交人：" + item.userName + "       " + timeDate)
        }
    }
}
