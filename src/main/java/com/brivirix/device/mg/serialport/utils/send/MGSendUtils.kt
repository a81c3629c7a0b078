/*
 * Sends one command to a device at a given IP and port through MGSocketService, first binding the
 * service and opening the Netty link if they are not ready. sentCommand stores the target and
 * bytes, then pushes a stage into the PublishSubject. The subscriber runs each stage's step on the
 * main thread, and each step or service callback pushes the next stage: UnConnectService binds the
 * service, ConnectService checks the link, UnConnectNetty connects or retries, and ConnectNetty
 * writes. initUtils must run first, because it sets the Application and creates the subscription.
 * Service callbacks are also passed on to the optional outside listener.
 */
package com.brivirix.device.mg.serialport.utils.send

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.brivirix.device.mg.serialport.listener.MGNettyConnectListener
import com.brivirix.device.mg.serialport.service.MGSocketService
import com.brivirix.device.mg.serialport.utils.toHexString
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * 这是发送指令的工具类
 * 这里发送指令的话会有以下几个不同的情况
 * 1,MGSocketService已经连接，netty已经连接，直接发送数据给服务器
 * 2,MGSocketService已经连接，netty未连接，开始链接netty
 * 3,MGSocketService未连接，开始启动MGSocketService
 * 只要在非netty连接成功的情况下都要发送数据的话这里就需要使用事务处理！
 */
class MGSendUtils private constructor() : MGNettyConnectListener {

    companion object {
        private const val TAG = "MGSendUtils"
        /**
         * Counts retries after the first attempt. connectNum values 1, 2 and 3 each schedule one
         * delayed retry, so there are at most four connect calls before connectTimeout.
         */
        private const val RECONNECT_NUM = 3                 // 重连次数
        /**
         * The wait before every retry is the same and does not grow. The first attempt is not
         * delayed.
         */
        private const val RECONNECT_TIME_STEP = 1000L       // 每次重连的间隔时间跨度

        /**
         * All callers share this one object, so the target, the command and the retry count are
         * shared too.
         */
        val instance = MGSendUtilsHolder.holder
    }

    private object MGSendUtilsHolder {
        val holder = MGSendUtils()
    }

    private lateinit var app: Application
    private lateinit var psDisposable: Disposable
    /**
     * A PublishSubject does not replay events, so any stage pushed while nothing is subscribed is
     * dropped.
     */
    private val ps = PublishSubject.create<ProcessEnum>()    // 发送数据流程的分发观察者
    /**
     * The map step in subscribeProcess overwrites this with every event, so it holds the last
     * stage pushed.
     */
    private var processEnum = ProcessEnum.UnConnectService  // 当前流程的状态
    /**
     * This listener is optional. Every callback checks isInitialized, so events that arrive before
     * setMGNettyConnectListener are only handled here.
     */
    private lateinit var processListener: MGNettyConnectListener

    /**
     * Counts connect attempts for the current command. sentCommand and connectBack reset it to 0.
     */
    private var connectNum = 0
    private var ipStr = ""                                  // 设备IP
    private var port = 61233                                // 设备端口号
    private lateinit var sentCommand: ByteArray             // 需要发送给设备的指令
    private var isConnectService = false                    // 服务连接状态

    /**
     * The same object is passed to bindService and unbindService, because Android matches an
     * unbind to the ServiceConnection used to bind.
     */
    private val serviceConnect by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                isConnectService = true                             // 服务连接成功
                // The listener is registered before ConnectService is pushed, so the callbacks
                // from the following checkNetty and connect steps reach this class.
                MGSocketService.get().setListener(this@MGSendUtils) // 设置服务监听
                ps.onNext(ProcessEnum.ConnectService)               // 通知观察者服务已经连接
            }

            override fun onServiceDisconnected(name: ComponentName) {
                isConnectService = false                            // 服务连接断开
            }
        }
    }

    /**
     * 这里订阅事件
     * 流程事件切换到主线程中处理
     */
    private fun subscribeProcess() {
        // map runs on whichever thread calls ps.onNext, so processEnum is updated there; only the
        // when-branch work is moved to the main thread. The subscription is made at once, so an
        // event sent right after a new subscription is not lost.
        psDisposable =
            ps.map { pe -> processEnum = pe; processEnum }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { pe ->
                    when (pe) {
                        ProcessEnum.UnConnectService -> {
                            Log.e(TAG, "服务未连接，开始连接服务")
                            bindService()                   // 开始绑定服务
                        }
                        ProcessEnum.ConnectService -> {
                            Log.e(TAG, "服务已连接，开始检测是否已经连接Netty")
                            checkNetty()                    // 检测子设备是否已经连接
                        }
                        ProcessEnum.UnConnectNetty -> {
                            Log.e(TAG, "Netty未连接，开始连接Netty")
                            connectNetty()                  // 开始连接子设备
                        }
                        ProcessEnum.ConnectNetty -> {
                            Log.e(TAG, "Netty已连接，开始发送数据")
                            sentDataToNetty()               // 开始向netty发送数据
                        }
                        ProcessEnum.SentOver -> Log.e(TAG, "发送完毕")
                        ProcessEnum.SentError -> Log.e(TAG, "发送异常")
                        else -> {}
                    }
                }
    }

    /**
     * 取消订阅
     */
    private fun disposableProcess() {
        // A call made before the first subscribeProcess is a no-op, and a subscription that is
        // already disposed is left alone.
        if (this::psDisposable.isInitialized) {
            if (!psDisposable.isDisposed) {
                psDisposable.dispose()
            }
        }
    }

    /** -------------------------------connect MGSocketService method start------------------------------------- **/
    /**
     * 开始绑定MGSocketService服务
     */
    private fun bindService() {
        // This uses the Application from initUtils, so it fails if initUtils has not run.
        Intent(app, MGSocketService::class.java).run {
            app.bindService(this@run, serviceConnect, Context.BIND_AUTO_CREATE)
        }
    }
    /** -------------------------------connect MGSocketService method end------------------------------------- **/

    /** -------------------------------check netty method start------------------------------------- **/
    /**
     * 检测当前IP对应的链接是否已经连接
     */
    private fun checkNetty() {
        MGSocketService.get().checkConnect(ipStr, port).apply {
            // If the link is already up, the flow jumps straight to the write and skips
            // connectNetty.
            val pe = if (this) ProcessEnum.ConnectNetty else ProcessEnum.UnConnectNetty   // 根据连接状态分发流程
            ps.onNext(pe)
        }
    }
    /** -------------------------------check netty method end------------------------------------- **/

    /** -------------------------------connect netty method start------------------------------------- **/
    /**
     * 创建链接
     */
    private fun connectNetty() {
        // Example: with connectNum 0 it connects at once and becomes 1. Later UnConnectNetty
        // events with values 1, 2 and 3 retry after 1000 ms each. At 4 it falls to connectTimeout.
        if (connectNum == 0) {
            Log.e(TAG, "初次连接")
            connectCode()          // 这里初次连接的话就是向设备连接
            connectNum++
        } else if (connectNum in 1..RECONNECT_NUM) {
            Log.e(TAG, "重连第 $connectNum 次")
            // The delay runs on a new thread and the connect call on the main thread. connectNum
            // grows only when the delayed connect actually runs.
            Observable.just(connectNum)                                         // 这里开始重连进行重连
                .delay(RECONNECT_TIME_STEP, TimeUnit.MILLISECONDS) // 设置重连的间隔时间 RECONNECT_TIME_STEP
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { connectCode(); connectNum++ }
                .subscribe()
        } else {
            // The timeout goes to the outside listener as errorBack. connectNum stays above the
            // limit until sentCommand or connectBack resets it.
            connectTimeout()                                                            // 重连次数用尽，连接超时
        }
    }

    /**
     * 这里直接连接
     */
    private fun connectCode() {
        // The listener is set again before each connect, so the result callbacks come back to this
        // object.
        MGSocketService.get().setListener(this)
        MGSocketService.get().connectNetty(ipStr, port)
    }
    /** -------------------------------connect netty method end------------------------------------- **/

    /**
     * 开始向netty中发送数据
     */
    private fun sentDataToNetty() {
        // The outcome comes back asynchronously through writeBack.
        MGSocketService.get().write(ipStr, port, sentCommand)
    }

    private fun connectTimeout() {
        Log.e(TAG, "连接超时")
        if (this::processListener.isInitialized) {
            processListener.errorBack(ipStr, port, Throwable("连接超时"))
        }
    }

    /**
     * This resets the counter so a later disconnect gets a full set of retries. Pushing
     * ConnectNetty writes the stored command, so every successful connect sends it again.
     */
    override fun connectBack(ip: String, port: Int) {
        connectNum = 0
        ps.onNext(ProcessEnum.ConnectNetty)
        if (this::processListener.isInitialized) {
            processListener.connectBack(ip, port)
        }
    }

    override fun disconnectBack(ip: String, port: Int) {
        Log.e(TAG, "disconnectBack")
        // UnConnectNetty leads to connectNetty, so a dropped link starts the reconnect sequence.
        // Apart from checkNetty, this is the only place that pushes that stage.
        ps.onNext(ProcessEnum.UnConnectNetty)
        if (this::processListener.isInitialized) {
            processListener.disconnectBack(ip, port)
        }
    }

    override fun readBack(ip: String, port: Int, result: ByteArray?) {
        if (this::processListener.isInitialized) {
            processListener.readBack(ip, port, result)
        }
    }

    override fun writeBack(ip: String, port: Int, successful: Boolean, data: ByteArray) {
        // These stages end the chain. The subscriber only logs them and pushes nothing further.
        val pe = if (successful) ProcessEnum.SentOver else ProcessEnum.SentError
        ps.onNext(pe)
        if (this::processListener.isInitialized) {
            processListener.writeBack(ip, port, successful, data)
        }
    }

    /**
     * Errors are only passed on. They push no stage, so they do not start a reconnect by
     * themselves.
     */
    override fun errorBack(ip: String, port: Int, error: Throwable) {
        if (this::processListener.isInitialized) {
            processListener.errorBack(ip, port, error)
        }
    }

    /**
     * 这里初始化需要使用的工具类
     */
    fun initUtils(app: Application) {
        this.app = app
        // The old subscription is disposed before a new one is made, so repeated init calls do not
        // stack subscribers that would each run every step.
        disposableProcess()
        subscribeProcess()
    }

    /**
     * 这里初始化工具类的监听
     */
    fun initUtils(app: Application, listener: MGNettyConnectListener) {
        this.initUtils(app)
        this.setMGNettyConnectListener(listener)
    }

    /**
     * 这里取消流程的订阅
     */
    fun disposableUtils() {
        disposableProcess()
        // The flag is set only in onServiceConnected, so a bind that never completed is not
        // unbound.
        if (isConnectService) {
            app.unbindService(serviceConnect)
            isConnectService = false
        }
    }

    fun disposableUtils(ip: String, port: Int) {
        // Closes the device link first, then drops the subscription and unbinds the service.
        MGSocketService.get().disconnect(ip, port)
        disposableUtils()
    }

    fun setMGNettyConnectListener(listener: MGNettyConnectListener) {
        this.processListener = listener
    }

    /**
     * 以下为发送指令的方法
     */
    /**
     * 首先需要根据不同的网关组装需要发送的数据，这里统一使用的是字符串+Hex字节的形式
     * 这里返回的数据结果后面需要加上"\r\n"用以结束本次指令
     */
    fun changeGatewayCommand(name: String, command: ByteArray): ByteArray {
        // The result is a JSON object with the name and the command as the text from
        // toHexString(false), followed by CRLF, encoded with the default charset.
        val json = JSONObject()
        json.put("name", name)
        json.put("data", command.toHexString(false))
        return (json.toString() + "\r\n").toByteArray()
    }

    /**
     * ip,port表示需要发送的设备地址，command发送的指令
     */
    fun sentCommand(ip: String, port: Int, command: ByteArray) {
        Log.e(TAG, "收到发送指令的任务")
        ipStr = ip
        this.port = port
        sentCommand = command
        // Each new command starts with a full set of retries.
        connectNum = 0
        // This restores the subscription after disposableUtils, so later commands are processed
        // again.
        if (psDisposable.isDisposed) subscribeProcess()
        // The bound flag decides the first stage: either skip to the link check or bind the
        // service first.
        if (isConnectService) {
            ps.onNext(ProcessEnum.ConnectService)
        } else {
            ps.onNext(ProcessEnum.UnConnectService)
        }
    }
}
