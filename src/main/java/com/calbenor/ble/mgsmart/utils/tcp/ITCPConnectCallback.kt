/*
 * Deprecated callback reporting TCP connection success, or failure with its error.
 */
package com.calbenor.ble.mgsmart.utils.tcp

/**
 * 已经废弃
 */
@Deprecated("")
interface ITCPConnectCallback {

    fun connectSuccess()

    fun connectFailure(error: Throwable)

}
