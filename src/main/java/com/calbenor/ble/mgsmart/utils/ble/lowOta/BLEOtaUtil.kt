/*
 * Drives a Bluetooth LE firmware update for one device: it first asks the mesh service to remove
 * the device by its MAC, then connects to it through the upgrade BLE service and lets a
 * CypressOtaHelper push the patch file. Control reaches connectUpdateDevice from a 3-second timer,
 * a mesh status change, a discovery match or a service bind, and each of these can run it again
 * until the service is running and the mesh link is down. The registered BLE callback feeds
 * connection state, MTU and write completions into the helper. The helper writes back through
 * cbSendCommand and cbSendData, which only write while mConnected is true, and messages, progress
 * and failures all go to the single BLEOtaListener.
 */
package com.calbenor.ble.mgsmart.utils.ble.lowOta

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.blankj.utilcode.util.ThreadUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.ralrirex.ble.lib.PlBleCallback
import com.ralrirex.ble.lib.PlBleService
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.Util
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Serves as the helper's callback; mMac must contain ':' because connectUpdateDevice rejects any
 * address without it.
 */
class BLEOtaUtil(mac: String, filePath: String, context: Activity) : CypressOtaHelper.Callback {
    private var mMac: String? = mac
    private var mFilePath: String? = filePath
    private var mContext: Activity? = context
    var helper: CypressOtaHelper? = null
    private var lowConnection: ServiceConnection? = null
    /**
     * Set true only by device status 0 and cleared by every other status except 2; cbSendCommand
     * and cbSendData refuse to write while it is false.
     */
    var mConnected: Boolean = false
    /**
     * Starts at 259 and is overwritten by each onMtuChanged report; whatever it holds when status
     * 2 is handled becomes the helper's packet size.
     */
    var mtuSize: Int = 259
    /**
     * Stays null until startUpdateBle, so every safe-call report before that does nothing.
     */
    var mListener: BLEOtaListener?=null

    interface BLEOtaListener {
        fun onMessage(message: String)
        fun onProgress(realSize: Int, percent: Int)
        fun onFailure(message: String)
    }

    /**
     * The MAC string is turned into bytes by hexStringToBytesInv and passed to exitDevice, then a
     * 3-second timer is armed so a connect attempt follows unless onDeviceExited cancels it first.
     */
    fun startUpdateBle(listener: BLEOtaListener) {
        mListener=listener
        //进入升级模式之前，先退出网络
        val bs = com.ralrirex.connectedmesh.lib.util.Util.hexStringToBytesInv(mMac)
        MeshService.getInstance().exitDevice(bs)
        onOpenExitDeviceCountdown()
    }

    /**
     * Pending timer from onOpenExitDeviceCountdown; disposing it prevents the timed connect.
     */
    private var exitedDisposable: Disposable? = null

    /**
     * Cancels any earlier timer first, so repeated calls leave at most one pending connect; the
     * tick is delivered on the main thread and connects only while mMac is non-null.
     */
    fun onOpenExitDeviceCountdown() {
        //退出网络倒计时
        onStopExitDeviceCountdown()
        exitedDisposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long?> {
                override fun accept(aLong: Long?) {
                    mMac?.let {
                        connectUpdateDevice(mMac)
                    }
                }
            })

    }

    /**
     * Posts a message for every status, but only status 5 starts connectUpdateDevice again.
     */
    fun onMeshStatusChanged(status: Int, addr: String?) {
        mListener?.onMessage("退出当前系统网络")
        if (status == 5) {
            connectUpdateDevice(mMac)
        }
    }

    /**
     * On exit confirmation the timer is cancelled, so the connect comes from discovery instead:
     * discoverable scanning is switched on and onDiscoverableDeviceFound waits for the matching
     * address.
     */
    fun onDeviceExited(srcType: Byte, addr: ByteArray?, status: Byte) {
        mContext?.runOnUiThread(Runnable {
            mListener?.onMessage("设备退网成功")

            onStopExitDeviceCountdown()

            //打开设备发现
            MeshService.getInstance().API_scan_discoverable_dev(true)
        })
    }

    /**
     * Addresses are compared case-insensitively, and a null device compares as false and is
     * ignored; on a match, scanning is switched off before connecting.
     */
    fun onDiscoverableDeviceFound(
        dev: BluetoothDevice?,
        rssi: Int,
        cidPid: Int,
        level: Int,
        apperance: Int
    ) {
        mContext?.runOnUiThread(Runnable {
            if (dev?.address.equals(mMac, ignoreCase = true)) {
                mListener?.onMessage("发现当前需要更新的设备")
                //不再需要发现其他设备
                MeshService.getInstance().API_scan_discoverable_dev(false)
                connectUpdateDevice(mMac)
            }
        })
    }

    /**
     * Re-entered from several places. Without ':' in the address it reports failure. With no
     * PlBleService instance it binds and returns, and the bind callback calls back here. With a
     * live mesh link it asks MeshUtil to leave the mesh and returns. Only when both checks pass
     * does it build a new helper, register a new BLE callback and connect, so every such call adds
     * one more callback registration.
     */
    fun connectUpdateDevice(address: String?) {
        mListener?.onProgress(0,0)
        if (address?.contains(":") == true) {
            if (PlBleService.getInstance() == null) {
                mListener?.onMessage("升级服务暂未启动，尝试启动中...")
                onBindPlBleService()
            } else {
                mListener?.onMessage("升级服务已启动")
                if (MeshService.getInstance().API_get_connection_status()) {
                    //退出当前网络
                    mListener?.onMessage("正在退出网络...")
                    MeshUtil.getInstance().exitMesh()
                    return
                }
                // The upgrade data and command characteristics are writable, the command one is
                // also readable, and firmware info is the only notify characteristic.
                val listCharWrite: ArrayList<UUID?> =
                    ArrayList<UUID?>()
                val listCharRead: ArrayList<UUID?> =
                    ArrayList<UUID?>()
                val listCharNotify: ArrayList<UUID?> =
                    ArrayList<UUID?>()

                listCharWrite.add(com.ralrirex.ble.lib.Util.UUID_TIGER_UPGRADE_DATA)
                listCharWrite.add(com.ralrirex.ble.lib.Util.UUID_TIGER_UPGRADE_CMD)
                listCharRead.add(com.ralrirex.ble.lib.Util.UUID_TIGER_UPGRADE_CMD)
                listCharNotify.add(com.ralrirex.ble.lib.Util.UUID_TIGER_UPGRADE_FW_INFO)

                /**
                 * 设置OTA固件
                 */
                helper = CypressOtaHelper(mContext, this)
                // The helper is created and given the patch path before connect is called, so it
                // already exists when status 2 calls start.
                if (helper != null) {
                    helper!!.setPatchFilePath(mFilePath)
                }

                PlBleService.getInstance().registerBleCallback(object : PlBleCallback() {
                    override fun onDeviceStatusChanged(addr: String, status: Int) {
                        ThreadUtils.runOnUiThread {
                            if (status == 0) {
                                mConnected = true
                                mListener?.onMessage("连接设备成功")
                            } else if (1 == status) {
                                mConnected = false
                                mListener?.onMessage("设备断开连接")
                            } else if (2 == status) {//可以进行收发数据了
                                mListener?.onMessage("正在读取数据中...")
                                mListener?.onMessage("onDeviceStatusChanged>> addr:$addr status:$status")
                                // The helper starts here, not at status 0, and cbSendCommand fails
                                // unless an earlier status 0 has set mConnected.
                                helper?.start(mtuSize, 4)
                            } else if (3 == status) {
                                mConnected = false
                                mListener?.onMessage("读取数据异常.")
                            } else if (4 == status) {
                                mConnected = false
                                mListener?.onMessage("通知异常")
                            } else {
                                mConnected = false
                                mListener?.onMessage("正在重新连接设备中...")
                            }
                        }
                    }

                    override fun onCharFound(
                        privateWriteUUID: ArrayList<UUID?>,
                        privateReadUUID: ArrayList<UUID?>,
                        privateNotifyUUID: ArrayList<UUID?>
                    ) {
                        ThreadUtils.runOnUiThread {
                            mListener?.onMessage("onCharFound")
                        }
                    }

                    // mtuSize is assigned on the UI thread, in the same queue as the status
                    // handling that reads it.
                    override fun onMtuChanged(mtu: Int) {
                        super.onMtuChanged(mtu)
                        ThreadUtils.runOnUiThread {
                            mListener?.onMessage("Mtu-Size:$mtu")
                            mtuSize = mtu
                        }
                    }

                    override fun onCharRead(status: Int, data: ByteArray, uuid: UUID) {
                        ThreadUtils.runOnUiThread {
                            mListener?.onMessage("onCharRead")
                        }
                    }

                    override fun onDataReceived(data: ByteArray, uuid: UUID) {
                        ThreadUtils.runOnUiThread {
                            mListener?.onMessage("onDataReceived")
                        }
                        // Only non-empty packets on the command characteristic are handled, and
                        // this dispatch runs on the callback's own thread, not the UI thread.
                        // Examples: [-3, 0] gets a one-byte reply of -2; [-3, 1] matches the first
                        // branch and does nothing; a lone [-3] skips that branch and reaches the
                        // helper as -3; [-1] gets a reply of -3.
                        if (uuid.toString()
                                .equals(com.ralrirex.ble.lib.Util.UUID_TIGER_UPGRADE_CMD.toString(), ignoreCase = true) && data.size != 0
                        ) {
                            if (data[0] == (-3).toByte() && data.size >= 2) {
                                if (data[1] == 0.toByte()) {
                                    //Notify PRN mode turning off, send Ack confirmation (Reset command)
                                    val buff = byteArrayOf(-2)
                                    PlBleService.getInstance().sendPacket(
                                        buff,
                                        0,
                                        false,
                                        com.ralrirex.ble.lib.Util.UUID_TIGER_SERVICE,
                                        com.ralrirex.ble.lib.Util.UUID_TIGER_UPGRADE_CMD
                                    )
                                }
                            } else if (data[0] == (-2).toByte() && data.size >= 17) {
                                Util.byte2HexStr(data, 1, 17)
                            } else if (data[0] == (-1).toByte()) {
                                val buff = byteArrayOf(-3)
                                PlBleService.getInstance().sendPacket(
                                    buff,
                                    0,
                                    false,
                                    com.ralrirex.ble.lib.Util.UUID_TIGER_SERVICE,
                                    com.ralrirex.ble.lib.Util.UUID_TIGER_UPGRADE_CMD
                                )
                            } else if (helper != null) {
                                // The byte is sign-extended, so a value of 0x80 reaches the helper
                                // as -128.
                                helper?.onCommandSent(data[0].toInt())
                            }
                        }
                    }

                    // Only completed writes on the data characteristic advance the helper, always
                    // with PL_OK; command writes just post a message.
                    override fun onDataSent(data: ByteArray, uuid: UUID) {
                        super.onDataSent(data, uuid)
                        ThreadUtils.runOnUiThread {
                            mListener?.onMessage("正在写入数据"+data.size+"...")
                        }
                        if (uuid.toString().equals(
                                com.ralrirex.ble.lib.Util.UUID_TIGER_UPGRADE_DATA.toString(),
                                ignoreCase = true
                            )
                        ) {
                            if (helper != null) {
                                helper!!.onDataSent(Util.PL_OK)
                            }
                        }
                    }

                    override fun onDeviceNameChanged(status: Boolean) {
                        ThreadUtils.runOnUiThread {
                            mListener?.onMessage("onDeviceNameChanged")
                        }
                    }
                })
                mListener?.onMessage("连接设备:$address")
                //连接设备
                val dev: BluetoothDevice = PlBleService.getInstance().getDevice(address)
                PlBleService.getInstance().connect(
                    dev, 259,
                    listCharWrite,
                    listCharRead,
                    listCharNotify
                )
            }
        } else {
            mListener?.onFailure("设备地址异常，请重试")
        }
    }

    /**
     * Does nothing when no timer was armed or when it has already fired or been disposed.
     */
    fun onStopExitDeviceCountdown() {
        //停止退出网络倒计时
        if (exitedDisposable != null) {
            if (!exitedDisposable!!.isDisposed) {
                if (exitedDisposable != null) {
                    exitedDisposable!!.dispose()
                }
            }
        }
    }

    /**
     * Binds with BIND_AUTO_CREATE so the service is created if needed; once connected, the
     * callback retries connectUpdateDevice, which then finds the running instance.
     */
    fun onBindPlBleService() {
        lowConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                connectUpdateDevice(mMac)
            }

            override fun onServiceDisconnected(name: ComponentName) {

            }
        }
        val intent = Intent(mContext, PlBleService::class.java)
        if (mContext != null && lowConnection != null) {
            mContext?.bindService(intent, lowConnection!!, Context.BIND_AUTO_CREATE)
        }
    }
    /**
     * Unbinds only after onBindPlBleService has run, since lowConnection is set nowhere else.
     */
    fun unBindService() {
        if (lowConnection != null) {
            if (mContext != null) {
                mContext?.unbindService(lowConnection!!)
            }
        }
    }

    fun onDestroy() {

    }

    /**
     * Forwards the helper's progress to the listener unchanged.
     */
    override fun onProgress(realSize: Int, percent: Int) {
        mListener?.onProgress(realSize, percent)
    }

    /**
     * STATUS_OK sends nothing to the listener, the two named failure statuses get their own
     * messages and every other status a generic one; in all cases the BLE link is disconnected
     * afterwards on the UI thread.
     */
    override fun onFinish(status: Int) {

        (mContext as Activity).runOnUiThread(Runnable {
            when (status) {
                CypressOtaHelper.STATUS_OK -> {
                }
                CypressOtaHelper.STATUS_VERIFY_SECURITY_INFO_FAILED ->
                    mListener?.onFailure("Security Verify Fail")
                CypressOtaHelper.STATUS_ABORT ->
                    mListener?.onFailure("User Cancel")
                else ->
                    mListener?.onFailure("升级失败，请重试")
            }
            if (PlBleService.getInstance() != null) {
                PlBleService.getInstance().disconnect()
            }
        })
    }

    /**
     * Writes to the command characteristic; when the service is missing or mConnected is false, it
     * reports failure and returns PL_BT_ERR to the helper without writing.
     */
    override fun cbSendCommand(buff: ByteArray): Int {
        val ret: Int
        if (PlBleService.getInstance() != null && mConnected) {
            ret = PlBleService.getInstance().sendPacket(
                buff,
                0,
                false,
                com.ralrirex.ble.lib.Util.UUID_TIGER_SERVICE,
                com.ralrirex.ble.lib.Util.UUID_TIGER_UPGRADE_CMD
            )
        } else {
            ret = Util.PL_BT_ERR
            mListener?.onFailure("cbSendCommand fail")
        }
        return ret
    }

    /**
     * Same gate as cbSendCommand but targets the data characteristic; each completed write comes
     * back through onDataSent, which then calls helper.onDataSent.
     */
    override fun cbSendData(buff: ByteArray): Int {
        val ret: Int
        if (PlBleService.getInstance() != null && mConnected) {
            ret = PlBleService.getInstance().sendPacket(
                buff,
                0,
                false,
                com.ralrirex.ble.lib.Util.UUID_TIGER_SERVICE, com.ralrirex.ble.lib.Util.UUID_TIGER_UPGRADE_DATA
            )
        } else {
            ret = Util.PL_BT_ERR
            mListener?.onFailure("cbSendData fail")
        }
        return ret
    }
}
