/*
 * Tells the write-error listener whether the payload was empty or no socket matched the address.
 */
package com.brivirix.device.mg.serialport.help

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

@Deprecated("启用,采用Netty框架", replaceWith = ReplaceWith("BootstrapManager"), level = DeprecationLevel.WARNING)
enum class SocketErrorState {
    SocketNull,ContentNull
}
