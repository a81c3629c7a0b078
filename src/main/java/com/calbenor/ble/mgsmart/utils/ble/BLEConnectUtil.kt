/*
 * Runs a connect handshake with one mesh device. start sends a wake request to the device's
 * virtual address and then resends it every 2 seconds, on a timer that runs on the io scheduler
 * and is observed on the main thread. onClientControlTargetStatus must be fed from outside; a
 * matching 0xFE status sets the feedback flag and reports onConnected. Each timer tick clears the
 * flag if it was set and otherwise reports onTimerOut, so one silent period produces a timeout
 * while the resending goes on. stop disposes the timer and drops the device and listener.
 */
package com.calbenor.ble.mgsmart.utils.ble

import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.ralrirex.connectedmesh.lib.MeshService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 实现连接流程：
 * 1.调用start，发送BLE连接数据；
 * 2.启动2s定时器，执行重发BLE连接数据操作；
 * 3.收到mesh层连接回调，通知监听者
 */
class BLEConnectUtil {

    //mHasFB：是否收到过连接回调，true：收到过回调，false：未收到过回调。
    private var mHasFB = true

    private var mDisposable: Disposable? = null
    private var mListener: BLEConnectListener? = null
    private var mDevice: MGDeviceBean? = null

    fun setListener(listener: BLEConnectListener) {
        this.mListener = listener
    }

    /**
     * 开始执行连接
     */
    fun start(device: MGDeviceBean) {
        // Cleared so the first tick, 2 seconds after start, reports a timeout unless a 0xFE status
        // for this device arrives before it.
        mHasFB = false
        mDevice = device
        //发送连接数据
        sendWakeData()
        //启动定时器
        startTimer()
    }

    private fun sendWakeData() {
        val meshService = MeshService.getInstance()
        val virtualAddress = mDevice?.vAddr
        if (virtualAddress != null) {
            // Nothing is sent when the device has no virtual address, but the timer still starts
            // and will keep reporting timeouts.
            meshService.clientControlTargetGet(virtualAddress, 0)
        }
    }

    //定时器
    private fun startTimer() {
        // Disposing any earlier timer keeps a repeated start from running two resend loops at
        // once.
        mDisposable?.dispose()
        mDisposable = Observable.interval(2000, TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                sendWakeData()
                // Example: a status at 1s sets the flag, the 2s tick clears it silently, and with
                // no status by 4s the 4s tick reports onTimerOut. Timeouts do not end the timer;
                // only stop does.
                if (mHasFB) {
                    mHasFB = false
                } else {
                    mListener?.onTimerOut()
                }
            }
    }

    //收到连接回调
    fun onClientControlTargetStatus(
        srcType: Byte?,
        addr: ByteArray?,
        status: Byte?,
        controlType: Byte?,
        controlTarget: ByteArray?
    ) {
        if (status == null) {
            return
        }
        // Statuses from other addresses are ignored. The addresses are compared by their raw
        // bytes.
        if (!addr.contentEquals(mDevice?.vAddr)) {
            return
        }
        // Masking maps the signed byte -2 to 254, so it compares equal to 0xFE.
        val statusValue = status.toInt() and 0xFF
        if (statusValue == 0xFE) {
            //收到连接回调
            mHasFB = true
            // This fires for every matching 0xFE status, not only the first, and it leaves the
            // resend timer running.
            mListener?.onConnected()
        }
    }

    /**
     * 停止连接，并销毁定时器
     */
    fun stop() {
        mDisposable?.dispose()
        mDisposable = null
        mDevice = null
        mListener = null
        mHasFB = false
    }

    interface BLEConnectListener {
        fun onTimerOut()
        fun onConnected()
    }

    companion object {
        val instance: BLEConnectUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BLEConnectUtil()
        }
        @JvmName("obtainInstance") fun getInstance() = instance
    }
}
