package com.calbenor.ble.mgsmart.ui.atv.setting.safety

import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

// Orders an item ahead of one that has no deviceBean.
internal object BoundDeviceComparator : java.util.Comparator<MGDeviceBean> {
    /**
     * This never returns a positive value; it returns -1 only when b has no deviceBean.
     */
    override fun compare(a: MGDeviceBean, b: MGDeviceBean): Int {
        return if (null == b.deviceBean) -1 else 0
    }
}
