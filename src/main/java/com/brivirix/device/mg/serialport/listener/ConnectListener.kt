package com.brivirix.device.mg.serialport.listener

import com.brivirix.device.mg.serialport.help.SocketErrorState
import com.brivirix.device.mg.serialport.help.SocketUnitState

/**
 * Using this interface only raises a compile warning, not an error; the suggested replacement is
 * BootstrapManager.
 */
@Deprecated(
    "启用,采用Netty框架",
    ReplaceWith("BootstrapManager"),
    DeprecationLevel.WARNING
)
interface ConnectListener {

    /**
     * network connect state
     *
     * @param state 当前的状态
     */
    fun connectState(ip: String, port: Int, state: SocketUnitState)

    /**
     * read data
     *
     * @param data 读取结果
     */
    fun readListener(ip: String, port: Int, data: ByteArray?)

    /**
     * 写入异常
     */
    fun writeErrorListener(ip: String, port: Int, msg: String, state: SocketErrorState)
}
