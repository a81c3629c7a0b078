/*
 * Lists scene time entries with their control count, marking checked entries and offering delete
 * icons in edit mode.
 */
package com.calbenor.ble.mgsmart.ui.adapter.scene

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.scene.SceneStaticTimeBean

class SceneStaticTimeAdapter :
    BaseQuickAdapter<SceneStaticTimeBean, BaseViewHolder>(R.layout.item_scene_static_time) {
    override fun convert(holder: BaseViewHolder, item: SceneStaticTimeBean) {
        holder.setText(R.id.tvTime, item.timeStr)
        holder.setText(R.id.tvCount, item.controlList.size.toString())
        // The delete icon is hidden on the first row in every mode, and on every row when isEdit
        // is false. Changing isEdit needs a rebind before it shows.
        holder.setGone(R.id.imgDel, holder.adapterPosition == 0 || !isEdit)
        holder.getView<View>(R.id.layout).isSelected = item.check
    }

    var isEdit: Boolean = false
}
