package com.calbenor.ble.mgsmart.ui.atv.setting.safety

import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

// Orders an item ahead of one that has no deviceBean.
internal object BoundDeviceComparator : java.util.Comparator<MGDeviceBean> {
    /**
     * This returns -1 when only b has no deviceBean, 1 when only a has none, and 0 otherwise.
     */
    override fun compare(a: MGDeviceBean, b: MGDeviceBean): Int {
        return (null == a.deviceBean).compareTo(null == b.deviceBean)
    }
}
