/*
 * Keeps a single gateway manager that loads the wifi gateway's config and its device from the
 * server through GatewayModel. It binds MGSocketService and holds a Netty TCP link to the gateway
 * IP on port 8092, then sends third-party device commands through the server or straight to a
 * device address. The service callback and initGateway can each start the connection, and
 * whichever runs second finds both mIsServiceBond and mGatewayConfigBean set, so bind() and
 * initGateway() may run in either order. JSON frames read from the socket update per-device status
 * objects and notify registered listeners. mTcpState, mReConnectCount and the retry timer tie the
 * connect, disconnect and retry callbacks together.
 */
package com.calbenor.ble.mgsmart.utils.tcp

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ServiceUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.constant.ThirdDevConst
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.gateway.APITCPStatus
import com.calbenor.ble.mgsmart.entity.app.device.gateway.GatewayConfigBean
import com.calbenor.ble.mgsmart.entity.app.third.BaseThirdDevStatus
import com.calbenor.ble.mgsmart.entity.app.third.BusDoorStatus
import com.calbenor.ble.mgsmart.entity.app.third.DefStatusBean
import com.calbenor.ble.mgsmart.entity.app.third.DreamCurtainStatus
import com.calbenor.ble.mgsmart.entity.app.third.LiftCabinetStatus
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean
import com.calbenor.ble.mgsmart.entity.app.third.TransitionDeskStatus
import com.calbenor.ble.mgsmart.model.bc.GatewayModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.brivirix.device.mg.serialport.listener.MGNettyConnectListener
import com.brivirix.device.mg.serialport.service.MGSocketService
import com.brivirix.device.mg.serialport.utils.toHexString
import com.brivirix.device.mg.serialport.utils.send.MGSendUtils

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Collections
import java.util.concurrent.TimeUnit

import kotlin.LazyThreadSafetyMode

/**
 * wifi网关
 */
class GatewayUtil private constructor() : MGNettyConnectListener {

    private val TAG: String = GatewayUtil::class.java.simpleName

    //数据处理类
    private val gatewayModel: GatewayModel = GatewayModel()

    /**
     * 网关配置信息
     */
    internal var mGatewayConfigBean: GatewayConfigBean? = null

    /**
     * TCP连接状态: -1 未连接, 0 连接中, 1 已连接, 2 断开待重连
     */
    internal var mTcpState = -1

    /**
     * 是否绑定了服务
     */
    internal var mIsServiceBond = false

    /**
     * 第三方设备列表
     */
    private var mTcpDeviceList: MutableList<ThirdDeviceBean> = Collections.synchronizedList(ArrayList())


    /**
     * 网关端口
     */
    internal val GATEWAY_PORT = 8092

    /**
     * 是否绑定了服务
     */
    var isBind : Boolean = false


    /**
     * Gateway's own device entry, taken from the "device" key of the base-config result and reset
     * to null by clear().
     */
    private var mGatewayDevice : MGDeviceBean? = null

    /**
     * Built on first use by bind(). On connect it registers this object as the socket listener and
     * opens the TCP link, but only if a config is already loaded and no connection is in progress
     * or up.
     */
    private val serviceConnect: ServiceConnection by lazy {
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                MGSocketService.get().setListener(this@GatewayUtil)
                mIsServiceBond = true

                mGatewayConfigBean?.let {
                    if (mTcpState == -1) {
                        connectDevice(it.ipAddress!!, GATEWAY_PORT)
                    }
                }
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                // Only the bound flag changes here; mTcpState and any pending retry are left as
                // they are.
                mIsServiceBond = false
            }
        }
    }

    /**
     * 同wifi?
     */
    fun isSameWifi(): Boolean {
        // With no config loaded the left side of the comparison is null, so this matches only if
        // the SSID lookup also yields null.
        return NetworkUtils.isWifiConnected() &&
               mGatewayConfigBean?.routerName ==
               AppCommUtil.getConnectWifiSsid(BaseApplication.getInstance())
    }

    fun initGateway() {
        // The result map is read under two keys: "gatewayConfig" for the gateway settings and
        // "device" for the gateway's device entry, each used only if it has the expected type.
        this.gatewayModel.getBaseConfig(MeshUtil.getInstance().getMeshId(),this,object : MyRequestBack<Map<String, Any>>() {
            override fun requestBefore(d: Disposable) {
                super.requestBefore(d)
            }

            override fun requestComplete() {
                super.requestComplete()
            }

            override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                result.data?.let { map ->
                    map["gatewayConfig"].let { config ->
                        if (config != null && config is GatewayConfigBean) {
                            // A missing old IP is compared as "", so the first load with a real IP
                            // calls clear(), which returns at once because no config is stored
                            // yet.
                            if ((mGatewayConfigBean?.ipAddress ?: "") != config.ipAddress) {
                                //ip地址不一样,先清理一下
                                clear()
                            }
                            // Assigned after clear(), because clear() sets this field to null.
                            mGatewayConfigBean = config
                            // Connects only when the service is bound and the state is -1;
                            // otherwise onServiceConnected starts the link once binding finishes.
                            if (mIsServiceBond && mTcpState == -1) {
                                connectDevice(config.ipAddress!!, GATEWAY_PORT)
                            }
                        }
                    }
                }
                result.data?.let { map ->
                    map["device"]?.let { device ->
                        if (device is MGDeviceBean) {
                            //网关对应的设备
                            mGatewayDevice = device
                        }
                    }

                }
            }


        })
    }

    /**
     * 同步网关
     */
    fun syncGatewayConfig() {
        mGatewayConfigBean?.let {
            // Does nothing until initGateway has stored a config; the toast reports success only
            // when the server returns data == true.
            this.gatewayModel.syncGatewayConfig(MeshUtil.getInstance().getMeshId() ,it, this,object : MyRequestBack<Boolean>() {
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                }

                override fun requestComplete() {
                    super.requestComplete()
                }

                override fun requestSuccess(result: ResultBean<Boolean>) {
                    ToastUtils.showShort(if (result.data == true) "网关数据已同步" else "网关数据同步失败!")
                }

            })
        }
    }

    /**
     * 同步ip、设备id和设备地址
     */
    fun syncIp2Gateway(deviceList: List<ThirdDeviceBean>, callback: MyRequestBack<Boolean>) {
        mGatewayConfigBean?.let {
            // With no config stored this returns without calling the request and the callback is
            // never invoked.
            this.gatewayModel.syncTcpIpList(deviceList, it, this, callback)
        }
    }

    /**
     * 刷新所有网关绑定的设备
     */
    fun refreshThirdDeviceStatus() {
        mGatewayConfigBean?.let {
            // Each server entry's name is parsed as a device id with toLong, which throws on
            // non-numeric names. Ids not in mTcpDeviceList are skipped, and listeners are told of
            // a change whenever code is 200 and data is non-null.
            this.gatewayModel.getTcpsConnectStatus(it, this, object : MyRequestBack<APITCPStatus>() {
                override fun requestSuccess(result: ResultBean<APITCPStatus>) {
                    if (result.code == 200) {
                        result.data?.let { apiTcpStatus ->
                            apiTcpStatus.status?.let { list ->
                                for (dev in list) {
                                    findDevice(dev.name.toLong())?.let { tcpDev ->
                                        tcpDev.isConnectState = dev.isCon  //在线状态
                                    }
                                }
                            }
                            // Iteration over a synchronized list must hold the list's own lock, or
                            // a concurrent add or remove can throw during the loop.
                            synchronized(mListenerList) {
                                for (listener in mListenerList) {
                                    listener.onTcpStatusChange()
                                }
                            }
                        }
                    }
                }

            })
        }

    }


    /**
     * 发送指令，需要走服务器
     */
    fun sendControl(deviceBean: ThirdDeviceBean, data: ByteArray): Boolean {
        // The last sent bytes are recorded before the connection check, so they are stored even
        // when nothing is sent.
        findDevice(deviceBean.id)?.let {
            getDeviceStatus(it).lastSendData = data.toTypedArray()
        }
        Log.e(
            TAG,
            "sendControl：" + deviceBean.deviceName + "," + deviceBean.key + "  data=" + data.toHexString()
        )
        // "Connected" here is the per-device isConnectState reported by the server in
        // refreshThirdDeviceStatus, not the state of this app's TCP link.
        if (isConnect(deviceBean)) {
            // If no config is stored, the expression on the next line returns false even though
            // changeGatewayCommand has already run.
            MGSendUtils.instance.changeGatewayCommand(deviceBean.id.toString(), data)
            //发给服务器
            this.gatewayModel.sendTcpCommon(mGatewayConfigBean ?: return false, deviceBean, data, this, object : MyRequestBack<Boolean>() {
                override fun requestSuccess(result: ResultBean<Boolean>) {
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                }

            })
            // True means the command was handed to the server request; the request's result is not
            // examined.
            return true
        }
        return false
    }

    /**
     * 发送指令，已连接时走服务器，否则直接发到设备地址
     */
    fun sendControlBoth(deviceBean: ThirdDeviceBean, data: ByteArray) {
        findDevice(deviceBean.id)?.let {
            getDeviceStatus(it).lastSendData = data.toTypedArray()
        }
        Log.e(
            TAG,
            "sendControl：" + deviceBean.deviceName + "," + deviceBean.key + "  data=" + data.toHexString()
        )
        // Uses the same server-reported state as sendControl, but with no return value and a
        // direct send as the fallback.
        if (isConnect(deviceBean)) {
            MGSendUtils.instance.changeGatewayCommand(deviceBean.id.toString(), data)
            //发给服务器
            this.gatewayModel.sendTcpCommon(mGatewayConfigBean ?: return, deviceBean, data, this, object : MyRequestBack<Boolean>() {
                override fun requestSuccess(result: ResultBean<Boolean>) {
                }

                override fun requestError(throwable: Throwable) {
                    super.requestError(throwable)
                }

            })
        }else{
            // Fallback that sends straight to the device's own address and port, bypassing the
            // server.
            MGSendUtils.instance.sentCommand(deviceBean.deviceAddress, deviceBean.devicePort, data)
        }
    }

    /**
     * 刷新设备列表
     */
    fun refreshDeviceList(list: List<ThirdDeviceBean>) {
        // Appends without removing duplicates; if an id appears twice, findDevice returns the
        // first entry added.
        mTcpDeviceList.addAll(list)
        refreshThirdDeviceStatus()
    }

    /**
     * 注册回调
     */
    fun addListener(listener: IThirdDevStatusListener) {
        // Duplicates are detected with equals, so a listener registered twice is stored once.
        if (mListenerList.find { it == listener } == null) mListenerList.add(listener)
    }

    /**
     * 移除回调函数
     */
    fun removeListener(listener: IThirdDevStatusListener) {
        mListenerList.remove(listener)
    }


    /**
     * Returns the status object for the device's id, creating one by protocol on first request, so
     * later sends and reads for that id share the same object.
     */
    fun getDeviceStatus(dev: ThirdDeviceBean): BaseThirdDevStatus {
        synchronized(mThirdDevStatusList) {
            for (status in mThirdDevStatusList) {
                if (status.id == dev.id) {
                    return status
                }
            }
        }
        val status = createDevStatus(dev.product, dev.id)
        mThirdDevStatusList.add(status)
        return status
    }


    /**
     * 绑定服务
     */
    fun bind() {
        // isBind is set as soon as binding is requested, while mIsServiceBond becomes true only
        // when onServiceConnected runs.
        ServiceUtils.bindService(MGSocketService::class.java, serviceConnect, Context.BIND_AUTO_CREATE)
        isBind=true
    }

    /**
     * 建立连接
     */
    fun connectDevice(ip: String, port: Int) {
        // Only state 0 is rejected, so a connect from -1, 1 or 2 (waiting for a retry) goes ahead.
        if (mTcpState == 0) {
            Log.e(TAG, "正在连接> $ip:$port")
            return
        }
        // Cancels a scheduled retry so it cannot start a second attempt after this one.
        mReConnectDisposable?.dispose()
        mTcpState = 0
        // Re-registers the listener each time, since the service may have been connected before
        // this object was set as its listener.
        MGSocketService.get().setListener(this)
        MGSocketService.get().connectNetty(ip, port)
    }

    /**
     * 断开连接
     */
    fun disconnect(ip: String, port: Int) {
        MGSocketService.get().disconnect(ip, port)
    }


    /**
     * A device not in mTcpDeviceList counts as not connected.
     */
    fun isConnect(device: ThirdDeviceBean): Boolean {
        findDevice(device.id)?.let {
            return it.isConnectState
        }
        return false
    }

    /**
     * 停止高级场景
     */
    fun stopAdvanceScene(data: AdvanceSceneBean) {
        this.mGatewayConfigBean?.let {
            // Returns from stopAdvanceScene itself when the gateway IP is null, since let is
            // inline. Otherwise the scene's gatewayId is sent with the flag false.
            it.ipAddress ?: return
            this.gatewayModel.gatewayControl(
                it.ipAddress!!,
                data.gatewayId,
                false,
                this@GatewayUtil,
                object : MyRequestBack<Boolean>() {
                    override fun requestSuccess(result: ResultBean<Boolean>) {
                        result.data == true
                    }

                })
        }

    }

    /**
     * 清理记录
     */
    fun clear() {
        // Does nothing when no config is stored. Fields are reset before disconnect, so
        // disconnectBack sees a null config and schedules no retry.
        val config = mGatewayConfigBean ?: return
        mTcpState = -1
        mGatewayConfigBean = null
        mGatewayDevice = null
        mTcpDeviceList.clear()
        mReConnectDisposable?.dispose()

        this.disconnect(config.ipAddress!!, GATEWAY_PORT)
    }


    /**
     * -------------------MGNettyConnectListener------------------
     */

    private var mReConnectCount = 0
    /**
     * Pending 5-second retry from disconnectBack; disposed by connectDevice, clear and the next
     * disconnect so at most one retry is pending.
     */
    private var mReConnectDisposable: Disposable? = null
    //绑定的设备的状态
    private var mThirdDevStatusList = Collections.synchronizedList(ArrayList<BaseThirdDevStatus>())
    //状态监听回调
    private var mListenerList = Collections.synchronizedList(ArrayList<IThirdDevStatusListener>())


    override fun connectBack(ip: String, port: Int) {
        Log.e(TAG, String.format("connectBack  %s:%s", ip, port))
        // A successful connect resets the retry budget.
        mTcpState = 1
        mReConnectCount = 0

    }

    override fun disconnectBack(ip: String, port: Int) {
        Log.e(TAG, String.format("disconnectBack (count=%s)  %s:%s", mReConnectCount, ip, port))
        // The counter is incremented before the check, so disconnects 1 to 10 in a row each
        // schedule a retry. The 11th sets state -1 and resets the count, after which only
        // connectDevice, onServiceConnected or initGateway can reconnect.
        mReConnectCount++
        if (mReConnectCount > 10) {
            mTcpState = -1
            mReConnectCount = 0
            return
        }
        mTcpState = 2
        mReConnectDisposable?.dispose()
        //不为空，且地址一样才重新连接
        if (mGatewayConfigBean?.ipAddress == ip) {
            // Retries after 5 seconds and only for the IP still held in the config; the delay
            // operator runs the callback on RxJava's computation scheduler.
            mReConnectDisposable = Observable.just(0)
                .delay(5, TimeUnit.SECONDS)
                .subscribe(object : Consumer<Int> {
                    override fun accept(t: Int?) {
                        connectDevice(ip, port)
                    }
                })
        }
    }

    override fun errorBack(ip: String, port: Int, error: Throwable) {
        Log.e(TAG, String.format("errorBack %s:%s %s", ip, port, error.toString()))
    }

    /**
     * Expects a JSON frame with "name" as a numeric device id and "data" as a hex string. Any
     * parse error is caught and printed, and frames for unknown ids are dropped without notifying
     * listeners.
     */
    override fun readBack(ip: String, port: Int, result: ByteArray?) {
        Log.e(TAG, String.format("readBack %s:%s %s", ip, port, result?.toHexString()))
        try {
            val json = ConvertUtils.bytes2JSONObject(result)
            Log.e(TAG, "readBack data=$json")
            val name = json.getString("name").toLong()
            val data = json.getString("data")
            findDevice(name)?.let { dev ->
                val bytes = ConvertUtils.hexString2Bytes(data)
                getDeviceStatus(dev).lastReceiveData = bytes.toTypedArray()
                synchronized(mListenerList) {
                    for (listener in mListenerList) {
                        listener.onDevStatusChange(dev)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun writeBack(ip: String, port: Int, successful: Boolean, data: ByteArray) {
        Log.e(TAG, String.format("writeBack %s:%s successful=%s  %s", ip, port, successful, data.toHexString()))
    }

    /**
     * 查找设备
     */
    private fun findDevice(id: Long): ThirdDeviceBean? {
        // Linear scan under the list's lock, returning the first entry whose id matches.
        synchronized(mTcpDeviceList) {
            for (dev in mTcpDeviceList) {
                if (dev.id == id) return dev
            }
        }
        return null
    }

    //状态保存，按设备协议创建对应的状态对象
    private fun createDevStatus(product: ThirdProductBean.ProductBean, id: Long): BaseThirdDevStatus {
        // Picks the status class from the product's protocol; unrecognized protocols get
        // DefStatusBean.
        return when (product.devProtocol) {
            ThirdDevConst.PROTOCOL_LML_CURTAIN_HOR -> {
                DreamCurtainStatus(id)
            }
            ThirdDevConst.PROTOCOL_OPK_BUS_DOOR -> {
                BusDoorStatus(id)
            }
            ThirdDevConst.PROTOCOL_JC_TRANSLATION_DESK -> {
                TransitionDeskStatus(id)
            }
            ThirdDevConst.PROTOCOL_JC_LIFT_CABINET -> {
                LiftCabinetStatus(id)
            }
            else -> {
                DefStatusBean(id)
            }
        }
    }

    /**
     * 单例类
     */
    companion object {
        /**
         * Created once, on first access, under a lock.
         */
        val INSTANCE: GatewayUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GatewayUtil()
        }
        /**
         * The JVM name avoids a clash with the getINSTANCE getter that Kotlin generates for the
         * INSTANCE property.
         */
        @JvmName("obtainINSTANCE") fun getINSTANCE() = INSTANCE
    }

    init {
        // Runs once, when the singleton is first created, and initializes MGSendUtils with the
        // application context before any command is sent.
        MGSendUtils.instance.initUtils(BaseApplication.getInstance())
    }
}
