/*
 * Holds one device's fields with defaults; only did takes part in the generated equals, hashCode,
 * copy and toString.
 */
package com.calbenor.ble.mgsmart.entity.app

import com.calbenor.ble.mgsmart.entity.app.device.DeviceType

data class HomeKitBean(var did:String){
    var pid:Int = 0
    var roomId = 0
    var ver = "0"
    /**
     * Defaults to the light key parsed as an int, 1984.
     */
    var type = DeviceType.light.key.toInt()
    var alive = 1
    var name = ""

    var func = 3
    var funcs = arrayListOf(2,4)
    var value = arrayListOf(1,65535)
}
