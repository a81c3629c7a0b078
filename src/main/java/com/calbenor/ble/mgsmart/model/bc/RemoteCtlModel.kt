/*
 * Sends a remote-control request for one gateway, putting its MAC, the data bytes under cmd and
 * the command bytes under command into one map for mApi.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

class RemoteCtlModel : BaseModel() {

    fun remoteControl(
        gatewayMac: String,
        data: ByteArray,
        command: ByteArray,
        tag: Any,
        callBack: BaseRequestBack<Any>
    ) {
        val params = mutableMapOf<String, Any>(
            "mac" to gatewayMac,
            "cmd" to data,
            "command" to command
        )
        mApi.remoteControl(params).request(tag, callBack)
    }
}
