/*
 * Binds sensor and light devices to rows whose controls depend on online state, device type and
 * the shared editState. Text colours and switch enabling follow isOffline, and the switch is
 * hidden for low-power devices and lights. The icon is either a light on/off picture or a sensor
 * picture chosen from the last-activity time in activeMap. editState picks which single edit
 * control shows: the rename icon, the move checkbox or the delete button.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.readOnOff
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

/**
 * @Desc：智能感应
 */
class SafetyDevAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_sensor) {

    var editState = EditStateEnum.None

    /**
     * Keyed by device address. The values are compared with System.currentTimeMillis, so they are
     * epoch milliseconds.
     */
    var activeMap: MutableMap<String, Long> = mutableMapOf()

    override fun convert(holder: BaseViewHolder, item: MGDeviceBean) {
        holder.setText(R.id.tvName, item.showName())
        val offline = item.isOffline()
        // Both branches set every colour and the switch state, because recycled holders keep the
        // last row's values.
        if (offline) {
            holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
            holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
            holder.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.txtGray))
            holder.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.txtGray))
            holder.getView<Switch>(R.id.swSensor).isEnabled = false
        } else {
            holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
            holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
            holder.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.white))
            holder.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
            holder.getView<Switch>(R.id.swSensor).isEnabled = true
        }
        holder.setGone(R.id.ivEditName, editState != EditStateEnum.Edit)
        holder.getView<Switch>(R.id.swSensor).isChecked = item.readOnOff;
        holder.setGone(R.id.swSensor, item.productAttr.isLowPower)
        holder.setText(R.id.tvMac, item.address)
        holder.getView<TextView>(R.id.tvRssi).text = DeviceUtil.getShowRssi(item)
        // This later call decides whether the switch is visible.
        holder.setGone(R.id.swSensor, item.productAttr.isLowPower || item.deviceType == DeviceType.light)
        // A sensor counts as active if it reported within the last 3 seconds
        val activeTime = activeMap[item.address] ?: 0L
        // Example: an address missing from the map gives 0, so the gap is far over 3000 and
        // ic_sensors_0 shows; a report 1500 ms ago shows ic_sensors. The icon changes only when
        // the row is bound again.
        GlideUtils.loadImgRes(
            context,
            holder.getView(R.id.ivSwitch),
            if (item.deviceType == DeviceType.light) {
                if (item.readOnOff) {
                    R.mipmap.ic_cabinet_light_on
                } else {
                    R.mipmap.ic_cabinet_light_off
                }
            } else {
                if (System.currentTimeMillis() - activeTime > 3000) R.mipmap.ic_sensors_0 else R.mipmap.ic_sensors
            }
        )
        // Move mode shows a checkbox, selected from item.check.
        holder.setGone(R.id.mTCheckBox, editState != EditStateEnum.Move)
        (holder.getView<ImageView>(R.id.mTCheckBox)).isSelected = item.check
        holder.setGone(R.id.btnDel, editState != EditStateEnum.Remove)
    }
}
