/*
 * Binds a mixed list of scene controls to the item_scene_dev row layout, drawing MGDeviceBean
 * items as single devices and GroupBean items as groups. In both cases the item's check flag
 * drives the row's selected background and gradient text, and getReadOnOff drives the icon's
 * selected state and the status text. Devices that are on show brightness, and colour temperature
 * where supported, while groups only show on or off.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

/**
 * Items are typed as IControl so one list can hold both devices and groups, and convert branches
 * on the concrete type.
 */
class LightDevAdapter : BaseQuickAdapter<IControl, BaseViewHolder>(R.layout.item_scene_dev) {

    var editState = 0//1编辑状态 0非编辑状态

    override fun convert(holder: BaseViewHolder, item: IControl) {
        // The delete button is hidden on every row before branching, so neither item kind ever
        // shows it.
        holder.setGone(R.id.btnDel, true)
        if (item is MGDeviceBean) {
            val check = item.check
            // The container's selection and the gradient on both text views all follow the same
            // check flag, so a checked row is highlighted as a whole.
            holder.getView<View>(R.id.rlLayout).isSelected = check
            holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(check)
            holder.getView<GradientTextView>(R.id.tvInfo).setNeedGradient(check)
            holder.getView<TextView>(R.id.tvName).text = item.showName()
            holder.getView<TextView>(R.id.tvInfo).text = item.run {
                // A null deviceBean short-circuits to the offline label before any on/off state is
                // read.
                if (deviceBean == null) "已离线"
                else item.run {
                    when {
                        // Brightness and colour temperature are read for the item's own loopIndex,
                        // so each loop of a multi-loop device reports its own values.
                        getReadOnOff(item) -> {
                            when {
                                // With hasFunction(4) the text joins brightness and colour
                                // temperature, for example 50 and 4000 give "50% 4000K"; otherwise
                                // only "50%" is shown.
                                hasFunction(4) -> {
                                    DeviceUtil.getDevLightnessPercent(
                                        item,
                                        item.loopIndex
                                    ).toString() + "% " +
                                            DeviceUtil.getDevCtlK(
                                                item, item.loopIndex
                                            ).toString() + "K"
                                }
                                else -> DeviceUtil.getDevLightnessPercent(
                                    item,
                                    item.loopIndex
                                ).toString() + "%"
                            }
                        }
                        else -> "已关闭"
                    }
                }
            }

            val ivImg = holder.getView<ImageView>(R.id.ivImg)
            // Panels get the panel switch icon, and every other device type uses the light
            // selector drawable.
            if (item.productAttr.deviceType == DeviceType.panel) {
                ivImg.setImageResource(R.drawable.switch_panel)
            } else {
                ivImg.setImageResource(R.drawable.selector_light)
            }
            // The icon's selected state shows the on state through the selector drawable.
            ivImg.isSelected = getReadOnOff(item)
        } else if (item is GroupBean) {
            val check = item.check
            holder.getView<View>(R.id.rlLayout).isSelected = check
            holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(check)
            holder.getView<GradientTextView>(R.id.tvInfo).setNeedGradient(check)
            holder.getView<TextView>(R.id.tvName).text =
                item.groupName
            // Groups have no brightness reading here, so their status text is only on or off.
            holder.getView<TextView>(R.id.tvInfo).text =
                if (getReadOnOff(item)) "已开启" else "已关闭"
            val ivImg = holder.getView<ImageView>(R.id.ivImg)
            ivImg.setImageResource(R.drawable.selector_light)
            ivImg.isSelected = getReadOnOff(item)
        }
    }
}
