package com.brivirix.device.mg.serialport.listener

/**
 *  关于BootstrapHelper相关的状态信息
 */
interface BootstrapHelperNotifyListener {

    /**
     * socket的连接状态信息
     * @param isConnect true 连接成功, false 连接失败(已经断开)
     * @param ip 连接ip
     * @param port 连接端口
     */
    fun operationComplete(isConnect: Boolean, ip: String, port: Int)
}
