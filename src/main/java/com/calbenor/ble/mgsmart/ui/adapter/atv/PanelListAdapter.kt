/*
 * Binds each panel device to one row showing its name, MAC, main switch and at most two loop
 * switches, plus the control that matches the current edit mode. editState is read on every bind,
 * so after changing it the list must be rebound for the controls to swap.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class PanelListAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_panel) {
    /**
     * None hides the check, rename and delete controls; Move shows only the check, Edit only
     * rename, Remove only delete.
     */
    var editState = EditStateEnum.None

    override fun convert(holder: BaseViewHolder, item: MGDeviceBean) {
        val llPanel = holder.getView<LinearLayout>(R.id.llPanel)
        // Zero padding is applied on every bind, overriding whatever the layout declares.
        llPanel.setPadding(0, 0, 0, 0)
        val tvPanelName = holder.getView<GradientTextView>(R.id.tvPanelName)
        tvPanelName.setText(item.deviceName)
        // Offline rows drop the gradient and turn gray; online rows get the gradient with white
        // text.
        if (item.isOffline()) {
            tvPanelName.setNeedGradient(false)
            tvPanelName.setTextColor(ContextCompat.getColor(tvPanelName.context, R.color.txtGray))
        } else {
            tvPanelName.setNeedGradient(true)
            tvPanelName.setTextColor(ContextCompat.getColor(tvPanelName.context, R.color.white))
        }
        holder.setGone(R.id.ivCheck, editState != EditStateEnum.Move)
        holder.setGone(R.id.tvRename, editState != EditStateEnum.Edit)
        holder.setGone(R.id.btnDel, editState != EditStateEnum.Remove)

        val ivCheck = holder.getView<ImageView>(R.id.ivCheck)
        ivCheck.isSelected = item.check

        // A device with no loops shows its MAC and main switch, hides the loop row and stops here.
        holder.setText(R.id.tvMac, item.address)
        val imgIcon = holder.getView<DeviceSwitch>(R.id.imgIcon)
        imgIcon.setDevice(item)
        // Example: a device with three loops shows loops 0 and 1 only, and loops past index 1 are
        // never displayed. Every branch sets llLoop explicitly, so a reused holder never keeps the
        // previous row's loop visibility.
        val size: Int = item.loopList.size
        if (size < 1) {
            holder.setGone(R.id.llLoop, true)
            return
        }

        // One loop hides the loop row. Two or more loops fill both columns from loopList[0] and [1].
        if (size == 1) {
            holder.setGone(R.id.llLoop, true)
        } else {
            holder.setGone(R.id.llLoop, false)
            holder.setText(R.id.tvL1Name, item.loopList[0].showName())
            holder.setText(R.id.tvL2Name, item.loopList[1].showName())
            holder.setText(R.id.tvL1Room, item.loopList[0].roomName)
            holder.setText(R.id.tvL2Room, item.loopList[1].roomName)
            val imgL1 = holder.getView<DeviceSwitch>(R.id.imgL1)
            imgL1.setDevice(item.loopList[0])
            val imgL2 = holder.getView<DeviceSwitch>(R.id.imgL2)
            imgL2.setDevice(item.loopList[1])
        }
    }
}
