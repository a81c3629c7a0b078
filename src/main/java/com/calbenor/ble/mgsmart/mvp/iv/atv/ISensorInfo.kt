/*
 * View contract where a sensor config that may be null and a target config arrive through separate
 * callbacks, and onSaveSuccess signals a save.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.device.sensor.ISensorTarget
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorInfoBean

interface ISensorInfo : BaseView {
    fun onSensorConfig(sensorConfig: SensorInfoBean?)
    fun onTargetConfig(targetConfig: ISensorTarget)
    fun onSaveSuccess()
}
