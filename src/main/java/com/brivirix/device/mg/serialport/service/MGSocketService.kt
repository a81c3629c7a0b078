/*
 * Android Service that owns one BootstrapManager and passes connect, write, check, disconnect and
 * listener calls to it, keyed by ip and port. onCreate stores the running instance in the
 * companion so that get() and the binder can hand it out. onUnbind closes all connections through
 * onDestroy.
 */
package com.brivirix.device.mg.serialport.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.brivirix.device.mg.serialport.help.netty.BootstrapManager
import com.brivirix.device.mg.serialport.listener.MGNettyConnectListener

/*
    后台服务,负责支撑Socket交互
 */
class MGSocketService : Service() {

    private var nettyManager: BootstrapManager = BootstrapManager()

    companion object {
        private lateinit var mService: MGSocketService
        fun get(): MGSocketService = if (::mService.isInitialized) mService else MGSocketService()
    }

    var isBind = false

    inner class MGSocketServiceBinder : Binder() {
        fun getService(): MGSocketService = mService
    }

    override fun onCreate() {
        super.onCreate()
        isBind = true
        // The binder's getService returns mService rather than the outer instance, so onCreate
        // must run before a client calls it.
        mService = this
        nettyManager = BootstrapManager()
    }

    override fun onBind(intent: Intent?): IBinder {
        return MGSocketServiceBinder()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        isBind = false
        // This closes every connection the manager holds, not only those of the client that
        // unbinds.
        nettyManager.onDestroy()
        return super.onUnbind(intent)
    }

    /**
     * 检测该连接是否有效
     */
    fun checkConnect(ip: String, port: Int) = nettyManager.checkConnect(ip, port)

    /**
     * 连接Netty
     */
    fun connectNetty(ip: String, port: Int) {
        nettyManager.createClient(ip, port)
    }

    /**
     * 通过Netty发送数据
     */
    fun write(ip: String, port: Int, content: ByteArray) {
        nettyManager.write(ip, port, content)
    }

    /**
     * 断开指定IP的连接
     */
    fun disconnect(ip: String, port: Int) {
        // Closes the ip/port pair given, while disconnectAll closes them all.
        nettyManager.onDestroy(ip, port)
    }

    /**
     * 断开全部的连接
     */
    fun disconnectAll() {
        nettyManager.onDestroy()
    }

    /**
     * 设定监听器
     */
    fun setListener(listener: MGNettyConnectListener) {
        nettyManager.setListener(listener)
    }

}
