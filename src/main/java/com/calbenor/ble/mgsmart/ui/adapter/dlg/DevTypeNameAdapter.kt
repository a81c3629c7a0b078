/*
 * Shows device type nicknames as a single-choice list: the row whose type equals selectType is
 * selected and drawn with a gradient.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class DevTypeNameAdapter : BaseQuickAdapter<DeviceType, BaseViewHolder>(R.layout.item_device_type_name) {
    /**
     * Starts as light, so that type stays highlighted until the caller sets another and refreshes.
     */
    var selectType = DeviceType.light

    override fun convert(holder: BaseViewHolder, item: DeviceType) {
        val tvType = holder.getView<GradientTextView>(R.id.tvType)
        tvType.isSelected = item == selectType
        tvType.setNeedGradient(item == selectType)
        tvType.text = item.nickname
    }
}
