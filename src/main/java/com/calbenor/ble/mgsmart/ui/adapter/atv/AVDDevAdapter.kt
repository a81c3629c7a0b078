/*
 * Binds each MGDeviceBean into a row of item_note_dev with fixed styling. The name is drawn as a
 * blue gradient, and the address, signal and hint text are white. The signal text comes from
 * DeviceUtil.getShowRssi, and the selection image follows item.check. The hint, the delete button
 * and the edit icon are hidden on every row, so the row only displays and selects.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

class AVDDevAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_note_dev) {
    override fun convert(holder: BaseViewHolder, item: MGDeviceBean) {
        holder.setText(R.id.tvName, item.showName())
        holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
        holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
        holder.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.white))
        holder.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
        holder.setTextColor(R.id.tvTHint, ContextCompat.getColor(context, R.color.white))
        holder.setText(R.id.tvMac, item.address)
        holder.getView<TextView>(R.id.tvRssi).text = DeviceUtil.getShowRssi(item)
        holder.getView<ImageView>(R.id.mTCheckBox).isSelected = item.check
        holder.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(item)
        holder.setGone(R.id.tvTHint, true)
        // The expand icon is set INVISIBLE rather than gone, so it keeps its space and the row
        // lines up with layouts that do show the icon.
        holder.getView<ImageView>(R.id.ivEc).visibility = View.INVISIBLE
        holder.setGone(R.id.btnDel, true)
        holder.setVisible(R.id.ivEditName, false)
    }
}
