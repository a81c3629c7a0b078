package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.utils.ble.TempGroupUtil

/**
 * Sure callback of the remove dialog: the row at position, as it was when the dialog opened,
 * leaves the scene, and a device also leaves the temporary control group.
 */
internal class DelConfirmCallback(
    private val listener: DeviceDelClickListener,
    private val position: Int
) : () -> Unit {

    override fun invoke() {
        val atv = listener.atv
        val node = atv.adapter.data[position]
        atv.mPresenter.removeDev(node)
        if (node is MGDeviceBean) {
            TempGroupUtil.getInstance().delDev(node)
        }
    }

}
