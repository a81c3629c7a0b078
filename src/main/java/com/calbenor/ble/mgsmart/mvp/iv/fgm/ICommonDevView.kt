/*
 * Shared device callbacks for rename and drop results, extended by IDMAdd and IDMMyDevice.
 */
package com.calbenor.ble.mgsmart.mvp.iv.fgm

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

interface ICommonDevView:BaseView {
    fun updateNameSuccess(dev: MGDeviceBean)
    fun dropDevSuccess(dev: MGDeviceBean)
}
