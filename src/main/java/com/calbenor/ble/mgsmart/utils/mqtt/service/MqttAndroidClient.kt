/*
 * Each MqttAndroidClient wraps one MqttAsyncClient, built from the server URI and client id and
 * kept for the object's lifetime. connect and subscribe wrap their action listener with onMain,
 * and setCallback wraps the message callback in an adapter, so their calls are reposted through
 * mainHandler. disconnect, unsubscribe and publish take no listener and return Paho's token
 * unchanged. Events Paho raises before setCallback is called have no app callback to reach.
 */
package com.calbenor.ble.mgsmart.utils.mqtt.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

/**
 * MQTT client for the app: Paho's asynchronous client (mqttv3), with every callback and action
 * result delivered on the main thread, as an Android MQTT client service delivers them. The
 * session is kept in memory (the app connects with a clean session).
 */
class MqttAndroidClient(@Suppress("UNUSED_PARAMETER") context: Context, serverURI: String, clientId: String) {

    /**
     * Every wrapped call is queued here, so listeners run in posting order on the main thread
     * after Paho's own thread has already returned.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val client = MqttAsyncClient(serverURI, clientId, MemoryPersistence())

    val serverURI: String get() = client.serverURI

    val isConnected: Boolean get() = client.isConnected

    /**
     * Only the listener is wrapped; the token is Paho's own, and a null callback stays null.
     */
    fun connect(options: MqttConnectOptions, userContext: Any?, callback: IMqttActionListener?): IMqttToken =
        client.connect(options, userContext, onMain(callback))

    fun disconnect(): IMqttToken = client.disconnect()

    fun close() = client.close()

    fun subscribe(topic: String, qos: Int, userContext: Any?, callback: IMqttActionListener?): IMqttToken =
        client.subscribe(topic, qos, userContext, onMain(callback))

    fun unsubscribe(topic: String): IMqttToken = client.unsubscribe(topic)

    fun publish(topic: String, message: MqttMessage): IMqttDeliveryToken = client.publish(topic, message)

    fun setCallback(callback: MqttCallback?) {
        // Null goes straight to Paho because the adapter below calls callback without a null
        // check.
        if (callback == null) {
            client.setCallback(null)
            return
        }
        // Paho always gets an extended callback, so connectComplete fires on the first connect and
        // on reconnects; it is passed on only when the app's callback is extended too, and is
        // dropped otherwise.
        client.setCallback(object : MqttCallbackExtended {
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                if (callback is MqttCallbackExtended) mainHandler.post { callback.connectComplete(reconnect, serverURI) }
            }

            override fun connectionLost(cause: Throwable?) {
                mainHandler.post { callback.connectionLost(cause) }
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {
                // Paho treats the message as handled once this returns, so an exception in the
                // app's handler is thrown on the main thread rather than inside Paho.
                mainHandler.post { callback.messageArrived(topic, message) }
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                mainHandler.post { callback.deliveryComplete(token) }
            }
        })
    }

    /**
     * Null in, null out, so Paho gets no listener; otherwise onSuccess and onFailure are reposted
     * with the same token and exception.
     */
    private fun onMain(listener: IMqttActionListener?): IMqttActionListener? = listener?.let {
        object : IMqttActionListener {
            override fun onSuccess(asyncActionToken: IMqttToken?) {
                mainHandler.post { it.onSuccess(asyncActionToken) }
            }

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                mainHandler.post { it.onFailure(asyncActionToken, exception) }
            }
        }
    }
}
