/*
 * On a long press of a row's child view, opens the replace dialog for brightness or color. A
 * confirmed value goes to the presenter through ReplaceLightnessCallback or ReplaceColorCallback.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.constant.expand.level2Percent
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean

internal class ItemChildLongClickListener(private val atv: AdvancedSceneAtv) : OnItemChildLongClickListener {

    override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        val item = atv.mAdapter.data[position] as AdvanceActionBean
        when (view.id) {
            R.id.tvInfo -> {
                // The stored level is shown as a percent, and ReplaceLightnessCallback converts
                // the dialog's answer back to a level.
                atv.mDlgReplaceColor.showDialog().setReplaceLightness(
                    level2Percent(item.actionLevel), ReplaceLightnessCallback(atv, item)
                )
            }
            com.calbenor.ble.mgsmart.R.id.tvRGB -> {
                atv.mDlgReplaceColor.showDialog().setReplaceColor(item.actionColor, ReplaceColorCallback(atv, item))
            }
        }
        // Returns true for every child view, so the long press is consumed even when neither
        // branch matched.
        return true
    }

}
