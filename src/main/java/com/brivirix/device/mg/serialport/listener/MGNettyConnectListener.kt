/*
 * Callbacks for Netty socket connections, each identified by ip and port, reporting connect,
 * active disconnect, errors, received bytes and the outcome of each write.
 */
package com.brivirix.device.mg.serialport.listener

interface MGNettyConnectListener {

    /**
     * 网络已连接
     */
    fun connectBack(ip: String, port: Int)

    /**
     * 网络主动断开
     */
    fun disconnectBack(ip: String, port: Int)

    /**
     * 网络出现异常
     */
    fun errorBack(ip: String, port: Int, error: Throwable)

    /**
     * 网络读取数据后回传
     */
    fun readBack(ip: String, port: Int, result: ByteArray?)

    /**
     * 网络发送数据后回传
     */
    fun writeBack(ip: String, port: Int, successful: Boolean, data: ByteArray)

}
