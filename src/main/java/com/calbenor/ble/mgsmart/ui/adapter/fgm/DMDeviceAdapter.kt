/*
 * Binds MGDeviceBean rows in a device list. Colours come first: an offline device gets gray text
 * and a name without gradient, and an online one gets a blue gradient name with white details.
 * Address, signal and edit controls are filled in next. editState and selMap are set from outside
 * and read only when a row binds, so changing either needs a notify before rows already shown
 * update.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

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

class DMDeviceAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_note_dev, null) {
    var editState: Int = 0
    /**
     * Only the size of this map is read here. One entry is what lets the checked row show its
     * delete button.
     */
    var selMap: Map<String, MGDeviceBean>? = null

    override fun convert(holder: BaseViewHolder, item: MGDeviceBean) {
        holder.setText(R.id.tvName, item.showName())
        // 离线判断
        if (item.isOffline()) {
            // Both branches set every colour and the gradient flag, so a recycled view never keeps
            // the last row's offline or online look.
            holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
            holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
            holder.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.txtGray))
            holder.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.txtGray))
            holder.setTextColor(R.id.tvTHint, ContextCompat.getColor(context, R.color.txtGray))
        } else {
            holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
            holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
            holder.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.white))
            holder.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
            holder.setTextColor(R.id.tvTHint, ContextCompat.getColor(context, R.color.white))
        }
        holder.setText(R.id.tvMac, item.getAddress())
        // The expand icon is hidden on every row of this flat list.
        holder.setGone(R.id.ivEc, true)
        holder.getView<TextView>(R.id.tvRssi).text = String.format("信号:%s", item.rssi)
        val mTCheckBox = holder.getView<ImageView>(R.id.mTCheckBox)
        // editState 0 hides the checkbox, and any other value shows it.
        mTCheckBox.visibility = if (editState == 0) View.GONE else View.VISIBLE
        mTCheckBox.isSelected = item.check
        // The delete button shows only when editState is 1, this item is checked and selMap holds
        // exactly one entry. For example, with two devices selected it stays hidden on both rows.
        // The code does not check which device that single entry is.
        holder.setGone(R.id.btnDel, !(editState == 1
                && item.check
                && selMap != null
                && selMap!!.size == 1))
        // setVisible(false) makes the view invisible, so the rename icon keeps its space outside
        // edit mode.
        holder.setVisible(R.id.ivEditName, editState == 1)
        // The switch gets the whole bean and handles its own state.
        holder.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(item)
    }


}
