/*
 * Binds SceneDevBean rows that show a device's name, a status line and an icon, each chosen by
 * productAttr.deviceType. The status text follows isOpen() and lightnessPercent, while the icon's
 * selected state follows getReadOnOff, so the two are worked out separately and can come from
 * different values.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.getReadCCTK
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.entity.app.scene.SceneDevBean

@Deprecated("废弃")
class SceneDeviceAdapter : BaseQuickAdapter<SceneDevBean, BaseViewHolder>(R.layout.item_scene_dev) {
    var editState = 0
    override fun convert(holder: BaseViewHolder, item: SceneDevBean) {
        //选中状态 点击状态
        holder.getView<View>(R.id.rlLayout).isSelected = item.check
        holder.getView<TextView>(com.calbenor.ble.mghome.R.id.tvName).text = item.showName()
        holder.getView<TextView>(com.calbenor.ble.mghome.R.id.tvInfo).apply {
            val isOpen = item.isOpen()
            when (item.productAttr.deviceType) {
                DeviceType.light -> {
                    // Example: an open light at 60 reads "60%". When hasFunction(4) holds, it
                    // reads "60% " followed by the getReadCCTK value and "K".
                    text = if (!isOpen) {
                        "已关闭"
                    } else {
                        if (item.hasFunction(4))
                            "${item.lightnessPercent}% ${getReadCCTK(item)}K"
                        else
                            "${item.lightnessPercent}%"
                    }
                }
                DeviceType.curtain -> {
                    text = if (!isOpen) {
                        "已关闭"
                    } else {
                        // lightnessPercent is taken as the open share: 30 shows "已关闭 70%", and
                        // only exactly 100 shows "已开启".
                        if(item.lightnessPercent!=100){
                            "已关闭 ${100-item.lightnessPercent}%"
                        }else{
                            "已开启"
                        }
                    }
                }
                DeviceType.panel -> {
                    text = if (isOpen) {//开启
                        "已开启"
                    } else {
                        "已关闭"
                    }
                }
                else -> {
                    // Any other device type uses the same text rules as a light.
                    text = if (!isOpen) {
                        "已关闭"
                    } else {
                        if (item.hasFunction(4))
                            "${item.lightnessPercent}% ${getReadCCTK(item)}K"
                        else
                            "${item.lightnessPercent}%"
                    }
                }
            }
        }

        val ivState = holder.getView<ImageView>(com.calbenor.ble.mghome.R.id.ivImg)

        when (item.productAttr.deviceType) {
            DeviceType.light -> ivState.setImageResource(R.drawable.selector_light)
            DeviceType.curtain -> {
                // Horizontal curtains get one drawable; every other openDirection gets the
                // vertical one.
                if(item.productAttr.openDirection==CurtainOpenDir.hor) {
                    ivState.setImageResource(R.drawable.switch_curtain)
                }else{
                    ivState.setImageResource(R.drawable.switch_curtain_ver)
                }
            }
            DeviceType.panel -> ivState.setImageResource(R.drawable.switch_panel)
            else -> {
                // Device types not matched above fall back to ic_unable.
                ivState.setImageResource(R.mipmap.ic_unable)
            }
        }
        // Drives the drawable's selected state for the selector icons.
        ivState.isSelected = getReadOnOff(item)
    }
}
