/*
 * Binds each MGDeviceBean into an item_comfort row whose look follows the online state and whose
 * controls follow editState. convert reads editState each time it runs, so after a caller changes
 * it, rows change only when they are rebound, for example when the adapter is refreshed.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class ComfortAdapter : BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_comfort) {
    var editState = EditStateEnum.None

    override fun convert(holder: BaseViewHolder, item: MGDeviceBean) {
        holder.setText(R.id.tvName, item.deviceName)

        // Online rows get the gradient name and white text, while offline rows turn the gradient
        // off and gray both texts. Both branches set every property because recycled rows keep the
        // values of earlier items.
        if (!item.isOffline()) {
            holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
            holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.white))
            holder.setTextColor(
                R.id.tvAddress,
                ContextCompat.getColor(context, R.color.white)
            )
        } else {
            holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
            holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
            holder.setTextColor(
                R.id.tvAddress,
                ContextCompat.getColor(context, R.color.txtGray)
            )
        }

        // Each edit control shows in one state only: the edit icon in Edit, the checkbox in
        // MultiChoice or Move, and the delete button in Remove. With None, all three are gone.
        holder.setGone(R.id.ivEditName, editState != EditStateEnum.Edit)
        holder.setText(R.id.tvAddress, item.address)

        //单选框
        holder.setGone(
            R.id.checkbox, when (editState) {
                EditStateEnum.MultiChoice, EditStateEnum.Move -> false
                else -> true
            }
        )
        holder.getView<ImageView>(R.id.checkbox).isSelected = item.check

        holder.setGone(R.id.btnDel, editState != EditStateEnum.Remove)

        //开关
        holder.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(item)
    }
}
