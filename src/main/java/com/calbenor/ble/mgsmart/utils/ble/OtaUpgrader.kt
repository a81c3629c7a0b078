package com.calbenor.ble.mgsmart.utils.ble

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.utils.ble.lowOta.CypressOtaHelper
import com.ralrirex.ble.lib.PlBleCallback
import com.ralrirex.ble.lib.PlBleService
import com.ralrirex.ble.lib.Util
import com.ralrirex.connectedmesh.lib.MeshService
import java.util.UUID

/**
 * Firmware upgrade of a mains-powered mesh node over its GATT OTA service: connects to the node
 * through PlBleService and lets CypressOtaHelper send the patch file (prepare, download, data
 * blocks, CRC verify, security verify), as BLEOtaUtil does for low-power devices. The node stays
 * in the mesh. An empty [address] means the node the phone is linked to the mesh through: the
 * mains-powered node with the strongest signal.
 *
 * [Callback] is called on the main thread; after [stop] nothing more is reported.
 */
class OtaUpgrader(context: Context, private val address: String, private val callback: Callback) :
    CypressOtaHelper.Callback {

    interface Callback {
        /** [status]: [STATUS_OK], [STATUS_ABORT] (the upgrade failed or was cut off) or [STATUS_TIMEOUT]. */
        fun onFinish(status: Int)

        /** [realSize] bytes of the patch sent, [percent] percent of it. */
        fun onProgress(realSize: Int, percent: Int)
    }

    companion object {
        const val STATUS_OK = 0
        const val STATUS_ABORT = 10
        const val STATUS_TIMEOUT = 11

        private const val TAG = "OtaUpgrader"
        /** Payload size asked for when connecting (PlBleService adds the 3-byte ATT header). */
        private const val MTU = 259
    }

    private val appContext: Context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())
    private val helper = CypressOtaHelper(context, this)
    private var connection: ServiceConnection? = null
    private var mtuSize = MTU
    private var lenSizeType = 4
    private var connected = false
    private var running = false
    private var stopped = false

    fun setPatchFilePath(path: String) {
        helper.setPatchFilePath(path)
    }

    /**
     * Starts the upgrade.
     * @param longLength true sends the patch length as 4 bytes (patches of 64 KB and more),
     * false as 2 bytes
     */
    fun start(longLength: Boolean) {
        lenSizeType = if (longLength) 4 else 2
        stopped = false
        running = true
        if (PlBleService.getInstance() == null) {
            bindService()
        } else {
            connectTarget()
        }
    }

    /**
     * Ends the upgrade (if it is still running), drops the OTA link and releases the service.
     */
    fun stop() {
        stopped = true
        if (running) helper.stop()
        running = false
        PlBleService.getInstance()?.disconnect()
        connection?.let {
            try {
                appContext.unbindService(it)
            } catch (e: IllegalArgumentException) {
                LogUtils.e(TAG, "service not bound: ${e.message}")
            }
        }
        connection = null
    }

    private fun bindService() {
        val conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                if (running && !stopped) connectTarget()
            }

            override fun onServiceDisconnected(name: ComponentName) {
                connected = false
            }
        }
        connection = conn
        if (!appContext.bindService(Intent(appContext, PlBleService::class.java), conn, Context.BIND_AUTO_CREATE)) {
            LogUtils.e(TAG, "PlBleService can't be bound")
            finish(STATUS_ABORT)
        }
    }

    /**
     * The node to upgrade: [address], or for an empty one the linked mesh node.
     */
    private fun targetAddress(): String? {
        if (address.isNotEmpty()) return address
        return MeshService.getInstance().API_get_list()
            .filter { it.device_power != 2 && !it.btAddrStr.isNullOrEmpty() }
            .maxByOrNull { it.rssi }?.btAddrStr
    }

    private fun connectTarget() {
        val service = PlBleService.getInstance()
        val target = targetAddress()
        if (service == null || target == null || !target.contains(":")) {
            LogUtils.e(TAG, "no device to upgrade: '$target'")
            finish(STATUS_ABORT)
            return
        }
        service.registerBleCallback(object : PlBleCallback() {
            override fun onDeviceStatusChanged(addr: String, status: Int) {
                when (status) {
                    0 -> connected = true
                    // characteristics ready: the transfer can begin
                    2 -> if (running && !stopped) helper.start(mtuSize, lenSizeType)
                    else -> connected = false
                }
            }

            override fun onMtuChanged(mtu: Int) {
                mtuSize = mtu
            }

            override fun onDataReceived(data: ByteArray, uuid: UUID) {
                // the device answers each command on the command characteristic with its status
                if (uuid == Util.UUID_TIGER_UPGRADE_CMD && data.isNotEmpty()) {
                    helper.onCommandSent(data[0].toInt())
                }
            }

            override fun onDataSent(data: ByteArray, uuid: UUID) {
                if (uuid == Util.UUID_TIGER_UPGRADE_DATA) helper.onDataSent(Util.PL_OK)
            }
        })
        val write = arrayListOf<UUID>(Util.UUID_TIGER_UPGRADE_DATA, Util.UUID_TIGER_UPGRADE_CMD)
        val notify = arrayListOf<UUID>(Util.UUID_TIGER_UPGRADE_CMD)
        val read = arrayListOf<UUID>(Util.UUID_TIGER_UPGRADE_FW_INFO)
        if (service.connect(service.getDevice(target), MTU, write, notify, read) != Util.PL_OK) {
            finish(STATUS_ABORT)
        }
    }

    private fun send(buff: ByteArray, characteristic: UUID): Int {
        val service = PlBleService.getInstance()
        if (service == null || !connected) return Util.PL_BT_ERR
        return service.sendPacket(buff, 0, false, Util.UUID_TIGER_SERVICE, characteristic)
    }

    override fun cbSendCommand(data: ByteArray): Int = send(data, Util.UUID_TIGER_UPGRADE_CMD)

    override fun cbSendData(data: ByteArray): Int = send(data, Util.UUID_TIGER_UPGRADE_DATA)

    override fun onProgress(finished: Int, percent: Int) {
        mainHandler.post { if (!stopped) callback.onProgress(finished, percent) }
    }

    override fun onFinish(status: Int) {
        finish(
            when (status) {
                CypressOtaHelper.STATUS_OK -> STATUS_OK
                CypressOtaHelper.STATUS_TIMEOUT -> STATUS_TIMEOUT
                else -> STATUS_ABORT
            }
        )
    }

    private fun finish(status: Int) {
        running = false
        PlBleService.getInstance()?.disconnect()
        mainHandler.post { if (!stopped) callback.onFinish(status) }
    }
}
