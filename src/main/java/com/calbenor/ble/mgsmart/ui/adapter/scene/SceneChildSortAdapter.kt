/*
 * Binds each StaticSceneBean of a scene to a sortable row showing its control's display name,
 * address and switch icon, all read from the bean's control.
 */
package com.calbenor.ble.mgsmart.ui.adapter.scene

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.scene.StaticSceneBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch

class SceneChildSortAdapter: BaseQuickAdapter<StaticSceneBean, BaseViewHolder>(R.layout.item_scene_static_sort) {
    override fun convert(holder: BaseViewHolder, item: StaticSceneBean) {
        //设备信息同步
        val device: IControl? = item.control
        holder.setText(R.id.tvName, device?.showName())
        // Only MGDeviceBean controls carry an address; other controls and a null control show an
        // empty string.
        holder.setText(R.id.tvMac, (device as? MGDeviceBean)?.address ?: "")

        val ivIcon = holder.getView<DeviceSwitch>(R.id.ivIcon)
        // The icon is set only when a control exists; a null control leaves the view as it was.
        device?.let(ivIcon::setDevice)
    }
}
