/*
 * Shows devices selectable for a scene in the shared home-device row layout, as read-only items
 * with a check mark taken from each control.
 */
package com.calbenor.ble.mgsmart.ui.adapter.scene

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.statusText
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch

class SceneStaticCtlAdapter:BaseQuickAdapter<IControl, BaseViewHolder>(R.layout.item_note_home_dev){
    override fun convert(holder: BaseViewHolder, item: IControl) {
        // The error, delete and color views of the shared layout are hidden on every bind, since
        // this list shows none of them.
        holder.setGone(R.id.ivError, true)
        holder.setGone(R.id.btnDel, true)
        holder.setGone(R.id.cvColor, true)
        holder.setText(R.id.tvInfo, item.statusText())
        holder.setText(R.id.tvName, item.showName())
        holder.getView<DeviceSwitch>(R.id.ivSwitch)
            .also {
                it.setDevice(item)
                // The switch reflects the device state but is disabled, so it only displays state
                // and does not take taps.
                it.isEnabled = false
            }
        holder.getView<ImageView>(R.id.ivCheck)
            .isSelected = item.check
    }
}
