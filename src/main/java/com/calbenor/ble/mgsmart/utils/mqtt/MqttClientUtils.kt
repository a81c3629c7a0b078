/*
 * Keeps one shared MQTT connection that carries mesh traffic through a server in both directions.
 * connectMQTT either subscribes the three per-gateway topics (mqtt/, command/ and gateway/
 * followed by the gateway MAC) on a live client, or builds a new client, allowing at most one
 * attempt per 15 seconds. Failures and lost connections schedule a delayed retry on the main
 * looper, and the retry goes back through connectMQTT. Incoming messages are routed by topic
 * prefix to MeshService or to the listener, while publish sends bytes to a topic derived from the
 * current gateway. mSubscribeTopics records confirmed subscriptions so that unsubscribing only
 * touches topics the broker accepted.
 */
package com.calbenor.ble.mgsmart.utils.mqtt

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.constant.ConnectMode
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.mqtt.service.MqttAndroidClient
import com.ralrirex.connectedmesh.lib.MeshService
import com.brivirix.device.mg.serialport.utils.toHexString
import java.util.ArrayList
import java.util.Collections
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * The private constructor plus the holder object make the single instance get created on first
 * access to MqttClientHolder.
 */
class MqttClientUtils private constructor() {

    private object MqttClientHolder {
        val instance = MqttClientUtils()
    }

    companion object {
        val instance: MqttClientUtils
            get() = MqttClientHolder.instance
        /**
         * Renamed on the JVM because the instance property's getter already takes the name
         * getInstance.
         */
        @JvmName("obtainInstance") fun getInstance() = instance

        const val TAG = "MqttClientUtils: "


    }

    /**
     * Stamped just before each connect attempt and compared in connectMQTT to throttle new
     * clients.
     */
    private var mLastConnectTime = 0L
    /**
     * Only one listener is held; events are dropped while it is null.
     */
    private var mListener: IMQTTListener? = null
    /**
     * Replaced by every call to connect, so every other use first checks isInitialized.
     */
    lateinit var mMqttClient: MqttAndroidClient
    private val gwAddress = "EC:C5:7F:13:D9:D3"
    /**
     * Evaluated on each read, so publish always targets the current gateway MAC and falls back to
     * gwAddress when the mesh, its gatewayStatus or the MAC is null.
     */
    private val sentTopic: String
        get() = "server2gw/cmd/${MeshUtil.instance.mesh?.gatewayStatus?.mac ?: gwAddress}"
    private var mqttTopic = ""
    private var gatewayTopic = ""
    private val serverURI = "tcp://mqtt.example:1883" //服务器地址（协议+地址+端口号）
    private val userName = "admin"
    private val password = "YOUR_MQTT_PASSWORD"
    /**
     * Bound to the main looper, so the retry runnables and the connectMQTT calls they make run on
     * the main thread.
     */
    private val mReConnectHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    private var MSG_RECONNECT = 1

    /**
     * Filled only from subscribe success callbacks, which may run on other threads, hence the
     * synchronized list; a topic that succeeds twice is added twice.
     */
    private var mSubscribeTopics:MutableList<String> = Collections.synchronizedList(ArrayList())



    /**
     * Reuses a live client by only resubscribing; otherwise builds a new one, or defers with a 5 s
     * retry when the last attempt was under 15 s ago.
     */
    fun connectMQTT(context: Context, mesh: MeshBean) {
        if (this::mMqttClient.isInitialized) {
            if (mMqttClient.isConnected) {
                subscribeTopic(getMQTTTopic(mesh))
                subscribeTopicCommand(getCommandTopic(mesh))
                subscribeGatewayTopic(getGatewayStatusTopic(mesh))
                return
            }
        }

        // Example: a call 10 s after the last attempt schedules a retry at about 15 s, which this
        // strict check may defer once more.
        if (System.currentTimeMillis() - mLastConnectTime > 15 * 1000) {
            try {
                connect(context, mesh)
            } catch (e: Exception) {
                e.printStackTrace()
                reconnect(5000)
            }
        } else {
            reconnect(5000)
        }


    }

    /**
     * Any earlier client is closed before being replaced, and errors from close are ignored so
     * that a new client is still built.
     */
    private fun connect(context: Context, mesh: MeshBean) {
        if (this::mMqttClient.isInitialized) {
            try {
                mMqttClient.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Appending the current time in milliseconds gives each attempt a distinct client id for
        // the same user.
        mMqttClient = MqttAndroidClient(
            context,
            serverURI,
            AccountUtils.instance.userId + "_" + System.currentTimeMillis()
        ) //clientid不能重复，必须唯一

        val options = MqttConnectOptions().apply {
            // 连接断开后自动重连
            isAutomaticReconnect = true
            // 清理会话,如果设置为false,客户端断了之后,在重新连接后,服务器会存储消息
            isCleanSession = true
            connectionTimeout = 15 // 超时时间，单位 s
            keepAliveInterval = 15 // 心跳包发送间隔，单位 s

            //服务器的登录用户名和密码
            userName = this@MqttClientUtils.userName
            password = this@MqttClientUtils.password.toCharArray()
        }

        // Stamped when the attempt starts, not when it succeeds, so a slow or failed connect still
        // counts toward the 15 s window.
        mLastConnectTime = System.currentTimeMillis()
        mMqttClient.connect(options, null, object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                Log.d(TAG, " connect onSuccess: 连接成功 ,可以订阅消息和发送消息了")
                // The mode is checked when the connection completes, so a client that connects
                // after leaving network mode stays connected with no subscriptions.
                if (MeshUtil.connectMode == ConnectMode.NetWord) {
                    subscribeTopic(getMQTTTopic(mesh))
                    subscribeTopicCommand(getCommandTopic(mesh))
                    subscribeGatewayTopic(getGatewayStatusTopic(mesh))
                }

            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                Log.d(TAG, "connect onFailure: 连接失败")
                exception?.printStackTrace()
                reconnect(5000)
            }

        })

        // The callback is set right after the connect request, before it completes, so no arriving
        // message or connection loss is missed.
        addMQTTCallback()

    }

    /**
     * Returns false when no client has ever been created.
     */
    fun isConnect(): Boolean {
        if (this::mMqttClient.isInitialized) {
            return mMqttClient.isConnected
        }
        return false
    }


    /**
     * Subscribes with QoS 2; only a success records the topic and notifies the listener, and
     * without a client nothing happens and no callback fires.
     */
    fun subscribeTopic(subscribeTopic: String) {
        Log.d(TAG, "主题:$subscribeTopic")
        if (this::mMqttClient.isInitialized) {
            mMqttClient.subscribe(subscribeTopic,
                2,
                null,
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        mSubscribeTopics.add(subscribeTopic)
                        Log.d(TAG, "onSuccess: 订阅成功！")
                        mListener?.onSubscribeTopicSuccess()
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        Log.d(TAG, "onFailure: 订阅失败：${exception?.message}")
                        mListener?.onSubscribeTopicFailure(exception)
                    }
                })
        }
    }

    /**
     * Same as subscribeTopic but without listener notifications.
     */
    fun subscribeTopicCommand(subscribeTopic: String) {
        Log.d(TAG, "主题--原始指令:$subscribeTopic")
        if (this::mMqttClient.isInitialized) {
            mMqttClient.subscribe(subscribeTopic,
                2,
                null,
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        mSubscribeTopics.add(subscribeTopic)
                        Log.d(TAG, "onSuccess: 订阅成功！$subscribeTopic")
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        Log.d(TAG, "onFailure: 订阅失败 $subscribeTopic：${exception?.message}")
                    }
                })
        }
    }

    /**
     * Same as subscribeTopicCommand, for the gateway online/offline topic.
     */
    private fun subscribeGatewayTopic(subscribeTopic: String) {
        if (this::mMqttClient.isInitialized) {
            mMqttClient.subscribe(subscribeTopic, 2, null,
                object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        mSubscribeTopics.add(subscribeTopic)
                        Log.d(TAG, "onSuccess: 订阅网关上下线成功！")
                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        Log.d(TAG, "onFailure: 订阅网关上下线失败：${exception?.message}")
                    }

                })
        }
    }

    private fun addMQTTCallback() {
        if (this::mMqttClient.isInitialized) {
            mMqttClient.setCallback(object : MqttCallback {
                // Schedules a retry after 3 s, alongside the automatic reconnect option set in
                // connect.
                override fun connectionLost(cause: Throwable?) {
                    Log.d(TAG, "connectionLost: 连接断开")
                    mListener?.onTopicConnectionLost(cause)
                    reconnect(3000)
                }

                override fun messageArrived(topic: String?, message: MqttMessage?) {
                    Log.d(TAG, "消息到达 ==>> topic: $topic   payload: ${message?.payload?.toHexString()}")
                    if (topic == null) return
                    // Payloads on mqtt/ topics go through MeshUtil.getMeshCmd before reaching
                    // MeshService, while command/ payloads are passed on unchanged.
                    if (topic.startsWith("mqtt/")) {
                        val meshUtil = MeshUtil.instance
                        message?.payload?.let {
                            MeshService.getInstance()
                                .appLayerRecvData(meshUtil.getMeshCmd(it))
                        }
                    } else if (topic.startsWith("command/")) {
                        val meshService = MeshService.getInstance()
                        message?.payload?.let {
                            meshService.appLayerRecvData(it)
                        }
                    } else if (topic.startsWith("gateway/")) {
                        Log.d(TAG, "网关上下线事件")
                        // The hex text is parsed in base 10, so text containing letters throws and
                        // is caught, and a missing payload becomes "00", that is 0.
                        val hexString = message?.payload?.toHexString()?.trim() ?: "00"

                        try {
                            mListener?.onGatewayStatusEvent(Integer.parseInt(hexString))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        Log.d(TAG, "其他未知事件")
                    }
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {
                    Log.d(TAG, "投递完成")
                }

            })
        }
    }

    /**
     * Cancels any pending retry first, so only the latest delay stands; when it fires it checks
     * the mode and mesh again and then goes through connectMQTT, which may defer once more.
     */
    private fun reconnect(time: Long) {
        mReConnectHandler.removeCallbacksAndMessages(null)
        mReConnectHandler.postDelayed(object : Runnable {
            override fun run() {
                if (MeshUtil.connectMode == ConnectMode.NetWord) {
                    if (MeshUtil.instance.mesh != null) {
                        Log.d(TAG, "reconnect: 开始重连")

                        MeshUtil.instance.mesh?.let {
                            connectMQTT(BaseApplication.instance, it)
                        }
                    }
                }
            }
        }, time)
    }

    fun setListener(listener: IMQTTListener) {
        mListener = listener
    }

    /**
     * Sends with QoS 1, not retained; the message is dropped without any error when there is no
     * connected client.
     */
    fun publish(message: ByteArray) {
        if (this::mMqttClient.isInitialized) {
            if (mMqttClient.isConnected) {
                val mqttMessage = MqttMessage().apply {
                    isRetained = false
                    payload = message
                    qos = 1
                }
                mMqttClient.publish(sentTopic, mqttMessage)
            }
        }
    }

    /**
     * Only topics recorded as successfully subscribed are actually unsubscribed.
     */
    fun unSubscribeMesh(mesh: MeshBean) {
        unSubscribeTopic(getMQTTTopic(mesh))
        unSubscribeTopic(getGatewayStatusTopic(mesh))
        unSubscribeTopic(getCommandTopic(mesh))
    }

    fun unSubscribeTopic(subscribeTopic:String) {
        try {
            if (this::mMqttClient.isInitialized) {
                // Locking the list makes the check and the remove one step against other code that
                // locks it; any exception, including one from unsubscribe, is caught and printed.
                synchronized(mSubscribeTopics) {
                    if (mSubscribeTopics.contains(subscribeTopic)) {
                        Log.e("unSubscribeTopic","取消订阅=$subscribeTopic")
                        mSubscribeTopics.remove(subscribeTopic)
                        mMqttClient.unsubscribe(subscribeTopic)
                    }
                }
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The record is cleared even when there is no client; the client is disconnected but not
     * closed, and mLastConnectTime is kept.
     */
    fun disconnect() {
        mSubscribeTopics.clear()
        if (this::mMqttClient.isInitialized) {
            if (mMqttClient.isConnected) {
                mMqttClient.disconnect()
            }
        }
    }


    interface IMQTTListener {
        fun onSubscribeTopicSuccess()

        fun onSubscribeTopicFailure(exception: Throwable?)

        fun onGatewayStatusEvent(status: Int)

        fun onTopicConnectionLost(cause: Throwable?)
    }


    /**
     * When the gateway MAC is missing, the topic is just "mqtt/".
     */
    fun getMQTTTopic(mesh: MeshBean) = "mqtt/%s".format(mesh.gatewayStatus?.mac ?: "")

    fun getCommandTopic(mesh: MeshBean) = "command/%s".format(mesh.gatewayStatus?.mac ?: "")

    fun getGatewayStatusTopic(mesh: MeshBean) = "gateway/%s".format(mesh.gatewayStatus?.mac ?: "")
}
