/*
 * Binds each device row of a replace-device selection list to an ItemDeviceView. It puts the view
 * into edit state with selection type 1 and forwards its clicks to the shared callback.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.ItemDeviceView

class ReplaceChoiceDevRightAdapter :
    BaseQuickAdapter<MGDeviceBean, BaseViewHolder>(R.layout.item_replace_sel_device) {

    var callback: ItemDeviceView.OnItemViewClickCallBack? = null

    override fun convert(helper: BaseViewHolder, device: MGDeviceBean) {
        val view = helper.getView<ItemDeviceView>(R.id.viewDevice)
        // Both flags are set on every bind, so a recycled row never keeps an earlier mode.
        view.editState = true
        view.selectType = 1

        // The device is only bound once a click callback has been provided
        callback?.let {
            view.setCallback(it)
            view.setDevice(device, helper.adapterPosition)
        }
    }
}
