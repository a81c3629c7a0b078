/*
 * Builds each new socket channel's pipeline so that inbound bytes are decoded to byte arrays for
 * one shared ReadHandler, and outgoing byte arrays are encoded.
 */
package com.brivirix.device.mg.serialport.help.netty

import com.brivirix.device.mg.serialport.listener.MGNettyConnectListener
import io.netty.channel.ChannelInitializer
import io.netty.channel.socket.SocketChannel
import io.netty.handler.codec.bytes.ByteArrayDecoder
import io.netty.handler.codec.bytes.ByteArrayEncoder

class ClientChannelInitializer(private val ip: String, val port: Int) :
    ChannelInitializer<SocketChannel>() {
    /**
     * Created on first use, and the same instance joins every channel's pipeline.
     */
    val clientHandler by lazy {
        ReadHandler(ip, port)
    }

    override fun initChannel(ch: SocketChannel?) {
        ch?.pipeline()
            ?.addLast(ByteArrayDecoder())
            ?.addLast(ByteArrayEncoder())
            ?.addLast(clientHandler)
    }

    /**
     * Calling this also creates the handler if it does not exist yet.
     */
    fun setListener(listener: MGNettyConnectListener) {
        clientHandler.listener = listener
    }

}
