/*
 * Lists floors by name, with the radio and floor icons both selected exactly when the floor's
 * check flag is set. Several floors may therefore show as selected at once.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean

class FloorNameAdapter : BaseQuickAdapter<FloorBean, BaseViewHolder>(R.layout.item_floor_name) {
    override fun convert(holder: BaseViewHolder, item: FloorBean) {
        holder.getView<ImageView>(R.id.ivRadio).isSelected = item.check
        holder.getView<ImageView>(R.id.ivFloor).isSelected = item.check
        holder.setText(R.id.tvName, item.floorName)
    }
}
