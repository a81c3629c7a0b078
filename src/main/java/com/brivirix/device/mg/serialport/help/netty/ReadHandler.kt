/*
 * Takes each decoded byte array from a channel and, through mainThread, logs it as hex and passes
 * it with the ip and port to the listener; exceptions are only logged.
 */
package com.brivirix.device.mg.serialport.help.netty

import com.brivirix.device.mg.serialport.listener.MGNettyConnectListener
import com.brivirix.device.mg.serialport.utils.mainThread
import com.brivirix.device.mg.serialport.utils.SLog
import com.brivirix.device.mg.serialport.utils.toHexString
import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler

/**
 * Sharable because one instance is added to every channel that its ClientChannelInitializer
 * builds.
 */
@ChannelHandler.Sharable
class ReadHandler(private val ip: String, val port: Int) :
    SimpleChannelInboundHandler<ByteArray>() {
    companion object {
        private const val TAG = "MGSerialPort:ReadHandler:"
    }

    var listener: MGNettyConnectListener? = null

    override fun channelRead0(ctx: ChannelHandlerContext?, msg: ByteArray?) {
        // Null messages are dropped; inside the block, this is the array.
        msg?.mainThread {
            SLog.d(TAG, "Read : $ip:$port ==> ${toHexString()}")
            listener?.readBack(ip, port, this)
        }
    }

    override fun exceptionCaught(ctx: ChannelHandlerContext?, cause: Throwable?) {
        SLog.d(TAG, "Read : $ip:$port ==> exceptionCaught")
    }
}
