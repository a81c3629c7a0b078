/*
 * Shows panel button functions by display name as a single-choice list, selecting and drawing with
 * a gradient the row whose item equals selectType.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelBtnFuncBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class PanelBtnFuncAdapter : BaseQuickAdapter<PanelBtnFuncBean, BaseViewHolder>(R.layout.item_device_type_name) {
    /**
     * Null leaves no row highlighted, and a change shows only after the list is refreshed.
     */
    var selectType: PanelBtnFuncBean? = null

    override fun convert(holder: BaseViewHolder, item: PanelBtnFuncBean) {
        val tvType = holder.getView<GradientTextView>(R.id.tvType)
        tvType.isSelected = (item == selectType)
        tvType.setNeedGradient(item == selectType)
        tvType.text = item.showName
    }
}
