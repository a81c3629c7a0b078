/*
 * Lists mesh entries, showing each one's name with its id as a status line.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.MeshBean

class ScanNearAdapter : BaseQuickAdapter<MeshBean, BaseViewHolder>(R.layout.item_mesh_near) {

    override fun convert(holder: BaseViewHolder, item: MeshBean) {
        holder.setText(R.id.tvName, item.meshName)
        // For example, an id of 42 reads MeshId:42.
        holder.setText(R.id.tvStatus, String.format("MeshId:%s", item.id))
    }
}
