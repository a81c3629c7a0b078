/*
 * Binds a device row for firmware updates. The DeviceSwitch receives the whole item, the name and
 * address are shown, and both the status text and the button label are chosen from otaState.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.OtaDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.utils.AccountUtils

class OtaLowPowerAdapter :
    BaseQuickAdapter<OtaDeviceBean, BaseViewHolder>(R.layout.item_ota_low_power) {

    override fun convert(holder: BaseViewHolder, item: OtaDeviceBean) {
        holder.getView<DeviceSwitch>(com.calbenor.ble.mghome.R.id.ivSwitch).setDevice(item)
        holder.setText(com.calbenor.ble.mghome.R.id.tvName, item.showName())
        holder.setText(com.calbenor.ble.mghome.R.id.tvMac, item.address)
        // otaState 1 reads as up to date, 2 as new firmware available, and any other value,
        // including 0 or unknown codes, as not yet checked.
        when (item.otaState) {
            1 -> {
                holder.setText(R.id.tvOtaState, "当前已是最新版本")
                holder.setTextColor(R.id.tvOtaState, Color.parseColor("#FFF6CD"))
            }
            2 -> {
                holder.setText(R.id.tvOtaState, "有新固件，请进行更新")
                holder.setTextColor(R.id.tvOtaState, Color.RED)
            }
            else -> {
                holder.setText(R.id.tvOtaState, "请先检查更新")
                holder.setTextColor(R.id.tvOtaState, Color.parseColor("#4b4b58"))
            }
        }
        // The button label follows the same otaState: developer accounts on an up-to-date device
        // see a force-update label instead of check-update, and state 2 offers to enter the
        // update.
        when (item.otaState) {
            1 -> {
                holder.setText(
                    R.id.btnUpdate,
                    if (AccountUtils.getInstance().isDeveloper()) "强制更新" else "检查更新"
                )
            }
            2 -> {
                holder.setText(R.id.btnUpdate, "进入更新")
            }
            else -> {
                holder.setText(R.id.btnUpdate, "检查更新")
            }
        }

    }


}
