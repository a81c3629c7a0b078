/*
 * Wraps a Netty Bootstrap for one TCP endpoint and starts connecting as soon as it is constructed.
 * Each connect outcome goes through mainThread, first to notifyListener and then to the client
 * handler's listener. After a successful connect, a close listener reports a later disconnect.
 * writeData and disconnect act on the channel of the latest connect attempt, and calling connect
 * again replaces that attempt.
 */
package com.brivirix.device.mg.serialport.help.netty

import com.brivirix.device.mg.serialport.listener.BootstrapHelperNotifyListener
import com.brivirix.device.mg.serialport.listener.MGNettyConnectListener
import com.brivirix.device.mg.serialport.utils.SLog
import com.brivirix.device.mg.serialport.utils.mainThread
import com.brivirix.device.mg.serialport.utils.toHexString
import io.netty.bootstrap.Bootstrap
import io.netty.channel.ChannelFuture
import io.netty.channel.ChannelOption
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioSocketChannel

/**
 * @Description: Netty Bootstrap
 */
class BootstrapHelper(
    val ip: String,
    val port: Int,
    loopGroup: NioEventLoopGroup,
    private val notifyListener: BootstrapHelperNotifyListener
) {

    private var bootstrap: Bootstrap = Bootstrap()

    /**
     * Lazy, so it is built when the init block passes it to handler; ip and port are already set
     * by then.
     */
    private val clientInitializer by lazy {
        ClientChannelInitializer(ip, port)
    }

    /**
     * Holds only the newest attempt; isConnect, writeData and disconnect never see earlier ones.
     */
    private var future: ChannelFuture? = null

    init {
        bootstrap.group(loopGroup)
            .channel(NioSocketChannel::class.java)
            .remoteAddress(ip, port)
            .option(ChannelOption.TCP_NODELAY, true)
            .option(ChannelOption.SO_KEEPALIVE, true)
            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
            .handler(clientInitializer)
        // The attempt starts before setListener can be called, so callbacks that run first find
        // the handler listener null and are skipped by the safe calls.
        connect()
    }

    fun setListener(listener: MGNettyConnectListener) {
        clientInitializer.setListener(listener)
    }

    /**
     * False when no attempt exists, while it is pending, or after the channel closes.
     */
    val isConnect: Boolean
        get() = future?.channel()?.isActive ?: false

    fun connect() {
        future = bootstrap.connect(ip, port)
        // Runs once the attempt ends: success, failure, or the 5000 ms connect timeout.
        future?.addListener {
            it?.mainThread {
                notifyListener.operationComplete(it.isSuccess, ip, port)
                if (it.isSuccess) {
                    SLog.d(TAG, "Netty 连接成功 $ip:$port")
                    // Registered only on success, so a failed attempt reports disconnectBack once,
                    // from the else branch, and not again on close.
                    addChannelListener()
                    clientInitializer.clientHandler.listener?.connectBack(ip, port)
                } else {
                    SLog.d(TAG, "Netty 连接失败 $ip:$port")
                    clientInitializer.clientHandler.listener?.disconnectBack(ip, port)
                }
            }
        }
    }

    private fun addChannelListener() {
        future?.channel()?.closeFuture()?.addListener {
            SLog.d(TAG, "Netty 通道关闭 $ip:$port ")
            it.mainThread {
                clientInitializer.clientHandler.listener?.disconnectBack(ip, port)
            }
        }
    }

    fun writeData(data: ByteArray) {
        val future = this.future
        if (future != null) {
            val channel = future.channel()
            if (channel != null) {
                // The promise's listener reports each write's outcome with the exact bytes sent,
                // whether or not the write succeeds.
                channel.newPromise().addListener {
                    it.mainThread {
                        SLog.d(
                            TAG,
                            "Write ${if (it.isSuccess) "Successful" else "Error"}: $ip:$port ==> ${data.toHexString()}"
                        )
                        clientInitializer.clientHandler.listener?.writeBack(
                            ip, port, it.isSuccess, data
                        )
                    }
                }.let {
                    channel.writeAndFlush(data, it)
                } ?: mainThread {
                    clientInitializer.clientHandler.listener?.errorBack(
                        ip, port, Throwable("Channel is null")
                    )
                }
            } else {
                mainThread {
                    clientInitializer.clientHandler.listener?.errorBack(
                        ip, port, Throwable("Channel is null")
                    )
                }
            }
        } else {
            mainThread {
                clientInitializer.clientHandler.listener?.errorBack(
                    ip, port, Throwable("ChannelFuture is null")
                )
            }
        }
    }

    /**
     * The closeFuture listener then reports disconnectBack; future is kept, so connect can
     * reconnect later.
     */
    fun disconnect() {
        future?.let {
            it.channel()?.disconnect()
            it.channel()?.close()
        }
    }

    companion object {
        private const val TAG = "MGSerialPort:BootstrapHelper: "
    }

}
