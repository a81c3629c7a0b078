/*
 * Lists SceneDefType options with icon and name, checking the one whose id equals selType.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.scene.SceneDefType

class SceneTypeAdapter : BaseQuickAdapter<SceneDefType, BaseViewHolder>(R.layout.item_scene_type) {
    /**
     * Starts at 0, so an item with id 0 shows checked until this changes; other rows update only
     * when rebound.
     */
    var selType: Int = 0
    override fun convert(holder: BaseViewHolder, item: SceneDefType) {
        holder.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, item.iconResId)
        holder.setText(com.calbenor.ble.mghome.R.id.tvName, item.name)
        holder.getView<ImageView>(R.id.checkbox).isSelected = selType == item.id
    }
}
