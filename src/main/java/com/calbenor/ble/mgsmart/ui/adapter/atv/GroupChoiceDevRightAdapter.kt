/*
 * Binds device rows for the right side of the choice screen. Each row shows the display name,
 * address and signal text from DeviceUtil.getShowRssi. The checkbox's selected state follows the
 * device's check flag, and a DeviceSwitch receives the device. Offline devices get grey text and a
 * name without gradient, while online devices get a gradient blue name and white text elsewhere.
 * The hint, ec icon, delete button and edit-name icon of the shared layout are always hidden here.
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
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

class GroupChoiceDevRightAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_note_dev) {

    override fun convert(helper: BaseViewHolder, device: MGDeviceBean) {
        helper.setText(R.id.tvName, device.showName())
        // Both branches set every colour and the gradient flag, because a recycled view holder
        // would otherwise keep the previous device's styling.
        if (device.isOffline) {
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
            helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
            helper.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.txtGray))
            helper.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.txtGray))
            helper.setTextColor(R.id.tvTHint, ContextCompat.getColor(context, R.color.txtGray))
        } else {
            helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
            helper.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
            helper.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.white))
            helper.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
            helper.setTextColor(R.id.tvTHint, ContextCompat.getColor(context, R.color.white))
        }
        helper.setText(R.id.tvMac, device.address)
        helper.getView<TextView>(R.id.tvRssi).text = DeviceUtil.getShowRssi(device)
        helper.getView<ImageView>(R.id.mTCheckBox).isSelected = device.check


        val deviceSwitch = helper.getView<DeviceSwitch>(R.id.ivSwitch)
        deviceSwitch.setDevice(device)

        // tvTHint is coloured above but always hidden in this adapter.
        helper.setGone(R.id.tvTHint, true)
        // INVISIBLE keeps the icon's space in the row, unlike setGone.
        helper.getView<ImageView>(R.id.ivEc).visibility = View.INVISIBLE

        helper.setGone(R.id.btnDel, true)
        // setVisible(false) hides the icon while keeping its space.
        helper.setVisible(R.id.ivEditName, false)
    }
}
