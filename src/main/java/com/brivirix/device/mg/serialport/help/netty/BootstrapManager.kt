package com.brivirix.device.mg.serialport.help.netty

import com.brivirix.device.mg.serialport.listener.BootstrapHelperNotifyListener
import com.brivirix.device.mg.serialport.listener.MGNettyConnectListener
import com.brivirix.device.mg.serialport.utils.SLog
import io.netty.channel.nio.NioEventLoopGroup

class BootstrapManager : BootstrapHelperNotifyListener {
    companion object {
        private const val TAG = "MGSerialPort:BootstrapManager"

        /**
         * Both maps and all callbacks use this key, e.g. ip "a" with port 9 gives "a:9".
         */
        fun createKey(ip: String, port: Int): String {
            return "$ip:$port"
        }
    }

    private var listener: MGNettyConnectListener? = null

    //已经连接的Netty客户端
    private val clientMap by lazy {
        HashMap<String, BootstrapHelper>()
    }
    //正在连接中的Netty客户端
    private val tempMap by lazy {
        HashMap<String, BootstrapHelper>()
    }

    private var group: NioEventLoopGroup? = null

    // One group of four event-loop threads is shared by every client this manager creates. A
    // group that onDestroy shut down is replaced on the next use.
    private val loopGroup: NioEventLoopGroup
        get() = group?.takeUnless { it.isShuttingDown } ?: NioEventLoopGroup(4).also { group = it }


    fun checkConnect(ip: String, port: Int): Boolean {
        val key = createKey(ip, port)
        return clientMap[key]?.isConnect ?: kotlin.run {
            false
        }
    }

    fun createClient(ip: String, port: Int) {
        //已经连接或正在连接中
        val key = createKey(ip, port)
        // A helper sits in tempMap while a connect attempt is pending and in clientMap once
        // operationComplete has reported back.
        if (!clientMap.containsKey(key) && !tempMap.containsKey(key)) {
            //新的Netty客户端
            SLog.d(TAG, "Netty 新对象连接 $ip:$port")
            val helper = BootstrapHelper(ip, port, loopGroup, this)
            listener?.let { helper.setListener(it) }
            tempMap[key] = helper
        } else {
            // An existing helper that is not connected goes back into tempMap, so the next
            // operationComplete returns it to clientMap. A connected one stays in clientMap.
            clientMap.remove(key)?.let {
                //已经建立的Netty客户端
                if (!it.isConnect) {
                    //未连接成功
                    SLog.d(TAG, "Netty 旧对象连接 $ip:$port")
                    tempMap[key] = it
                    it.connect()
                } else {
                    SLog.d(TAG, "Netty 已经连接 ,忽略当前连接请求 $ip:$port")
                    clientMap[key] = it
                }
            } ?: kotlin.run {
                //正在连接
                SLog.d(TAG, "Netty 当前对象正在连接中,忽略当前连接请求 $ip:$port")
            }
        }
    }

    /** The listener of the clients created from now on; each client keeps the one it was created with. */
    fun setListener(listener: MGNettyConnectListener) {
        this.listener = listener
    }

    fun write(ip: String, port: Int, content: ByteArray) {
        val key = createKey(ip, port)
        // Only helpers in clientMap are written to, so a client still connecting reports
        // errorBack.
        clientMap[key]?.writeData(content) ?: kotlin.run {
            //未有已经连接的Netty
            SLog.d(TAG, "未有已经连接的Netty $ip:$port")
            listener?.errorBack(
                ip, port,
                Throwable("未有已经连接的Netty ,请检查是否已连接Netty")
            )
        }
    }

    fun onDestroy(ip: String, port: Int) {
        val key = createKey(ip, port)
        clientMap.remove(key)?.disconnect()
        tempMap.remove(key)?.disconnect()
    }

    fun onDestroy() {
        // This stops the threads shared by all clients; the next client starts a new group.
        group?.shutdownGracefully()
        clientMap.clear()
        tempMap.clear()
    }

    /**
     * The helper moves to clientMap whether or not the connect succeeded. checkConnect asks
     * isConnect for the real state.
     */
    override fun operationComplete(isConnect: Boolean, ip: String, port: Int) {
        val key = createKey(ip, port)
        tempMap.remove(key)?.let {
            clientMap[key] = it
        }
    }
}
