/*
 * Keeps one TCP connection to ip:port and reports its state changes and received bytes to a single
 * ConnectListener. The constructor calls connectSocket, which connects on an IO thread with a
 * 10-second timeout and swaps the new socket into mSocket. When ConnectSuccess reaches the main
 * thread, readData starts a blocking read loop. write checks the socket through refreshSocketState
 * before sending on an IO thread, and every reported state passes through notifyConnectState.
 * onDestroy disposes the three Rx chains and then closes the streams and the socket.
 */
package com.brivirix.device.mg.serialport.help

import com.brivirix.device.mg.serialport.help.SocketUnitState.*
import com.brivirix.device.mg.serialport.listener.ConnectListener
import com.brivirix.device.mg.serialport.utils.SLog
import com.brivirix.device.mg.serialport.utils.toHexString
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

@Deprecated("启用,采用Netty框架", ReplaceWith("BootstrapManager"), level = DeprecationLevel.WARNING)
class SocketUnit(private val ip: String, private val port: Int) {
    /**
     * Written only by notifyConnectState, so it holds the last state reported to the listener.
     */
    private var connectState = Disconnect//通道连接状态
    private var connectListener: ConnectListener? = null//连接状态监听

    /**
     * Each of the three disposables holds at most one chain; starting a new connect, write or read
     * disposes the previous chain of the same kind first.
     */
    private var connectDisposable: Disposable? = null//连接RxJava

    /**
     * Replaced only after a new connect succeeds; null before the first success and after
     * closeSocket.
     */
    private var mSocket: Socket? = null

    //发送
    private var writeDisposable: Disposable? = null//发送RxJava
    /**
     * Kept only so closeOutput can close it.
     */
    private var outputStream: OutputStream? = null

    //接收
    private var readDisposable: Disposable? = null//接收RxJava
    private var inputStream: InputStream? = null

    fun getIP(): String {
        return ip
    }

    fun getPort(): Int {
        return port
    }

    /**
     * Gives the same string as createKey(ip, port).
     */
    fun getAddress(): String {
        return "$ip:$port"
    }

    /**
     * The first connect attempt begins during construction; state callbacks reach only a listener
     * that is already set when they arrive on the main thread.
     */
    init {
        connectSocket()
    }

    /**
     * Only one listener is held; a second call replaces the first.
     */
    fun addConnectListener(listener: ConnectListener) {
        this.connectListener = listener
    }

    /**
     * Derives the state from the socket's own flags instead of trusting connectState, and notifies
     * the listener even when the state has not changed.
     */
    fun refreshSocketState(): SocketUnitState {
        if (mSocket == null) {
            notifyConnectState(Disconnect)
        } else {
            mSocket?.run {
                if (!isConnected || isOutputShutdown || isClosed) {
                    notifyConnectState(Disconnect)
                } else {
                    notifyConnectState(ConnectSuccess)
                }
            }
        }
        return connectState
    }

    fun connectSocket() {
        // Cancels an unfinished attempt so that only the latest connect can install its socket.
        connectDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        connectDisposable = Observable.create(ObservableOnSubscribe<SocketUnitState> { emitter ->
            emitter.onNext(Connecting)
            SLog.d(TAG, "正在链接: $ip:$port")
            val socket = Socket()
            try {
                // Blocks for up to 10000 ms; a failure or timeout closes the new socket and ends
                // the chain with an error, which doOnError reports as ConnectError.
                socket.connect(InetSocketAddress(ip, port), 10000)
            } catch (e: Exception) {
                socket.close()
                emitter.tryOnError(e)
                return@ObservableOnSubscribe
            }

            if (socket.isConnected && !socket.isClosed && !socket.isOutputShutdown) {
                // If this chain was disposed while connecting, for example by a newer
                // connectSocket call or by onDestroy, the new socket is dropped instead of
                // replacing mSocket.
                if (emitter.isDisposed) {
                    socket.close()
                    return@ObservableOnSubscribe
                }
                // Closes the previous socket before storing the new one, which ends any read still
                // blocked on the old socket.
                closeSocket()
                mSocket = socket
                emitter.onNext(ConnectSuccess)
                SLog.d(TAG, "$ip:$port:连接成功")
            } else {
                if (mSocket != null) {
                    closeInput()
                    closeOutput()
                }
                emitter.onNext(ConnectError)
            }
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Consumer<SocketUnitState> { socketUnitState ->
                    notifyConnectState(socketUnitState)
                    // Reading starts only after the main thread sees ConnectSuccess, and by then
                    // mSocket already holds the new socket.
                    when (socketUnitState) {
                        ConnectSuccess -> {
                            readData()
                        }
                        else -> {

                        }
                    }
                }).doOnError(Consumer<Throwable> {
                    notifyConnectState(ConnectError)
                }).subscribe(Consumer<SocketUnitState> { }, Consumer<Throwable> { e -> e.printStackTrace() })
    }

    fun write(data: ByteArray) {
        // A write is dropped without notice unless the socket currently looks connected; nothing
        // is queued.
        val socketState = refreshSocketState()
        if (socketState == ConnectSuccess) {
            writeData(data)
        }
    }

    private fun writeData(data: ByteArray) {
        writeDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        writeDisposable = Observable.create(ObservableOnSubscribe<SocketUnitState> { emitter ->
            val socket = mSocket
            if (socket != null) {
                val outputStream = socket.getOutputStream()
                if (outputStream != null) {
                    this.outputStream = outputStream
                    // An exception from write or flush escapes the create block, reaches doOnError
                    // and is reported as ConnectError.
                    outputStream.write(data)
                    outputStream.flush()
                    SLog.d(TAG, "$ip:$port:发送成功: ${data.toHexString()}")
                    emitter.onNext(WriteSuccess)
                } else {
                    emitter.onNext(Disconnect)
                }
            } else {
                emitter.onNext(Disconnect)
            }
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Consumer<SocketUnitState> { socketUnitState ->
                    notifyConnectState(socketUnitState)
                }).doOnError(Consumer<Throwable> {
                    notifyConnectState(ConnectError)
                }).subscribe(Consumer<SocketUnitState> { }, Consumer<Throwable> { e -> e.printStackTrace() })
    }

    private fun readData() {
        readDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        readDisposable = Observable.create(ObservableOnSubscribe<Any> { emitter ->
            val socket = mSocket
            if (socket != null) {
                val inputStream = socket.getInputStream()
                if (inputStream != null) {
                    this.inputStream = inputStream
                    var len: Int
                    // Each read returns up to 1024 bytes, which are copied into an array of
                    // exactly that length, so a 7-byte read gives a 7-byte chunk. There is no
                    // framing, so one message may arrive as several chunks.
                    val buf = ByteArray(1024)
                    while (true) {
                        len = inputStream.read(buf)
                        // -1 means the peer closed its side; the loop ends and the chain completes
                        // without reporting a new state.
                        if (len == -1) {
                            break
                        }
                        val chunk = ByteArray(len)
                        System.arraycopy(buf, 0, chunk, 0, len)
                        emitter.onNext(chunk)
                    }
                    emitter.onComplete()
                } else {
                    emitter.onNext(Disconnect)
                    emitter.onError(Throwable("输入流关闭了"))
                }
            } else {
                emitter.onNext(Disconnect)
                emitter.onError(Throwable("Socket关闭了"))
            }
            emitter.onComplete()
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Any> { o ->
                    if (o is SocketUnitState) {
                        notifyConnectState(o)
                    } else if (o is ByteArray) {
                        SLog.d(TAG, "$ip:$port:收到消息: ${o.toHexString()}")
                        notifyReadData(o)
                    }
                }, Consumer<Throwable> { e ->
                    e.printStackTrace()
                    SLog.d(TAG, "$ip:$port:Socket 断开连接")
                    // Any read failure, including the one caused when the socket is closed under
                    // the loop, is reported as ConnectError.
                    notifyConnectState(ConnectError)
                })
    }

    fun onDestroy() {
        // Disposing the chains first stops them from reporting states while the streams and socket
        // are being torn down.
        connectDisposable?.dispose()
        writeDisposable?.dispose()
        readDisposable?.dispose()
        closeInput()
        closeOutput()
        closeSocket()
    }

    private fun closeOutput() {
        mSocket?.run {
            // Half-closes the output side only if the socket is still open and the output is not
            // already shut down.
            if (!isClosed && !isOutputShutdown) {
                shutdownOutput()
            }
        }
        outputStream?.close()
        outputStream = null
    }

    private fun closeInput() {
        mSocket?.run {
            // Applies the same guard to the input side before its stream is closed.
            if (!isClosed && !isInputShutdown) {
                shutdownInput()
            }
        }
        inputStream?.close()
        inputStream = null
    }

    private fun closeSocket() {
        mSocket?.run {
            if (!isClosed) {
                close()
            }
        }
        mSocket = null
    }

    private fun notifyConnectState(state: SocketUnitState) {
        // WriteSuccess and ReadSuccess also overwrite connectState, so it reflects the last event
        // and not only the link status.
        this.connectState = state
        connectListener?.connectState(ip, port, state)
    }

    private fun notifyReadData(data: ByteArray) {
        // Each received chunk produces a ReadSuccess state callback followed by the data callback,
        // but connectState is left unchanged.
        connectListener?.connectState(ip, port, ReadSuccess)
        connectListener?.readListener(ip, port, data)
    }

    companion object {
        private const val TAG = "SocketUnit: "
        /**
         * Builds the same "ip:port" string as getAddress.
         */
        fun createKey(ip: String, port: Int): String {
            return "$ip:$port"
        }
    }
}
