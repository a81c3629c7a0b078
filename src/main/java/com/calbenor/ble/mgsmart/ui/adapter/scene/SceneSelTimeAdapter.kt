/*
 * Lists scene time entries and marks as selected the one chosen through selBean.
 */
package com.calbenor.ble.mgsmart.ui.adapter.scene

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.scene.SceneStaticTimeBean

class SceneSelTimeAdapter :
    BaseQuickAdapter<SceneStaticTimeBean, BaseViewHolder>(R.layout.item_scene_sel_time) {
    override fun convert(holder: BaseViewHolder, item: SceneStaticTimeBean) {
        holder.getView<View>(R.id.layout)
            .also {
                val time = item.time
                // Entries match on time value, not identity, so every entry with the same time as
                // selBean is marked. A null selBean marks none.
                it.isSelected = selBean != null && time == selBean!!.time
            }
        holder.setText(R.id.tvTime, item.timeStr)
    }

    /**
     * Setting this plain field does not redraw rows; the adapter must be notified afterwards.
     */
    var selBean: SceneStaticTimeBean? = null
}
