/*
 * View contract for OTA lists. It is fed low-power devices, the updates that were found, and a
 * single check result that may be null.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.OtaDeviceBean
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean

interface IOtaList : BaseView {
    fun onLowPowerList(list: List<OtaDeviceBean>)
    /**
     * 检测到固件升级
     */
    fun onNeedUpdateList(needUpdate: List<OtaUpdateBean>)

    fun onCheckResult(newUpdateBean: OtaUpdateBean?)
}
