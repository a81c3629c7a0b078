/*
 * Binds each third-party device row: the name, drawn with a gradient in white when GatewayUtil
 * reports the item connected and in gray otherwise, the key as address text, a product icon, and
 * edit controls whose visibility follows editState. Setting editState only affects rows bound
 * afterwards, so the caller must refresh the list after changing it.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.EditStateEnum
import com.calbenor.ble.mgsmart.constant.expand.getIconResId
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil

class LifeDevAdapter : BaseQuickAdapter<ThirdDeviceBean, BaseViewHolder>(R.layout.item_third_dev) {

    /**
     * Picks the edit control each row shows: Edit shows the rename icon, MultiChoice and Move show
     * the checkbox, Delete shows the delete button, and None hides all of them.
     */
    var editState: EditStateEnum = EditStateEnum.None

    override fun convert(holder: BaseViewHolder, item: ThirdDeviceBean) {
        holder.setText(com.calbenor.ble.mghome.R.id.tvName, item.deviceName)
        if (GatewayUtil.INSTANCE.isConnect(item)) {
            holder.getView<GradientTextView>(com.calbenor.ble.mghome.R.id.tvName).setNeedGradient(true)
            holder.setTextColor(com.calbenor.ble.mghome.R.id.tvName, ContextCompat.getColor(context, R.color.white))
        } else {
            holder.getView<GradientTextView>(com.calbenor.ble.mghome.R.id.tvName).setNeedGradient(false)
            holder.setTextColor(com.calbenor.ble.mghome.R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
        }
        holder.setGone(com.calbenor.ble.mghome.R.id.ivEditName, editState != EditStateEnum.Edit)
        holder.setText(R.id.tvAddress, item.key)
        holder.setGone(R.id.cbThirdDev, editState != EditStateEnum.MultiChoice && editState != EditStateEnum.Move)
        holder.getView<ImageView>(R.id.cbThirdDev).isSelected = item.check
        holder.setGone(com.calbenor.ble.mghome.R.id.btnDel, editState != EditStateEnum.Delete)
        val product = item.product
        // getIconResId is an extension on the product value that maps it to a drawable resource.
        holder.setImageResource(com.calbenor.ble.mghome.R.id.ivIcon, product.getIconResId())
    }
}
