package com.calbenor.ble.mgsmart.entity.app.device

import java.io.Serializable

/**
 * Because this is Serializable, implementing classes must keep their fields serializable too.
 */
interface IControl: Serializable {
    fun getDeviceType(): DeviceType
    fun getKey(): String
    fun showName(): String
    fun getCheck():Boolean
    fun hasFunction(functionId:Int):Boolean
}
