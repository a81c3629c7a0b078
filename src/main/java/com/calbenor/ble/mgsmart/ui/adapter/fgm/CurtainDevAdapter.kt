/*
 * Binds curtain rows for a scene device list, where each item is either a single device or a
 * group. Every row hides the delete button and shows the shared image, with its selected flag
 * taken from the on/off reading. A device row then shows its name and a status built from the
 * lightness percent of its loop. A group row shows its group name and plain on/off text.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

class CurtainDevAdapter : BaseQuickAdapter<IControl, BaseViewHolder>(R.layout.item_scene_dev, null) {
    var editState: Int = 0
    /**
     * This image is set on every row at bind time, so after changing it the adapter must be
     * notified before rows already on screen redraw.
     */
    var imgResource: Int = R.drawable.switch_curtain

    override fun convert(holder: BaseViewHolder, item: IControl) {
        holder.setGone(R.id.btnDel, true)
        val ivImg = holder.getView<ImageView>(R.id.ivImg)
        ivImg.setImageResource(imgResource)
        // The on/off reading goes onto the image for every item, including any type that matches
        // neither branch below.
        ivImg.isSelected = item.getReadOnOff()

        if (item is MGDeviceBean) {
            // The row background's selected flag carries the check mark, so a chosen device or
            // group looks highlighted.
            holder.getView<View>(R.id.rlLayout).isSelected = item.check
            holder.getView<TextView>(R.id.tvName).text = item.showName()
            item.getDeviceBean()
            // This is the lightness percent for this device's own loop index, used below as the
            // open amount.
            var devLP = DeviceUtil.getDevLightnessPercent(item, item.getLoopIndex())
            // when on but not fully open, show the closed percentage
            holder.getView<TextView>(R.id.tvInfo).text = if (item.getReadOnOff()) {
                // For example, devLP 100 shows "已开启" and devLP 70 shows "已关闭 30%". When the device
                // reads off, the text is "已关闭" whatever the percent.
                if (devLP == 100) "已开启" else "已关闭 ${100 - devLP}%"
            } else "已关闭"
        } else if (item is GroupBean) {
            // Groups have no percent, so their status is only on or off.
            val readOnOff = item.getReadOnOff()
            holder.getView<View>(R.id.rlLayout).isSelected = item.check
            holder.getView<TextView>(R.id.tvName).text = item.groupName
            holder.getView<TextView>(R.id.tvInfo).text = if (readOnOff) "已开启" else "已关闭"
        }
    }
}
