package com.brivirix.device.mg.serialport.help

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

@Deprecated("启用,采用Netty框架", replaceWith = ReplaceWith("SocketBootstrapManager"), level = DeprecationLevel.WARNING)
enum class SocketErrorState {
    /**
     * The reason passed to writeErrorListener when SocketManagers.write sends nothing.
     */
    SocketNull,ContentNull
}
