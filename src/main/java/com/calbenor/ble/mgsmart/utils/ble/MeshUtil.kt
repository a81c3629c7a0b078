/*
 * Wraps the MeshService singleton so the rest of the app can join, leave and watch a mesh, manage
 * groups, scenes and names, and send light, curtain, sensor, panel and gateway commands, either
 * over BLE or, in NetWord mode, with BLE data transmission turned off. Connection state is split
 * between the static connectMode, autoAble and currentMesh, the instance flags connectState,
 * needAutoReconnect and isPing, and the device list that MeshService owns, which several methods
 * copy, clear or diff. A mesh change is handled in two steps: onMeshDeviceChange snapshots that
 * list and broadcasts a ping, then onConnectComplete diffs the new list against the snapshot,
 * recomputes autoAble and appends the differences to a log file. Control methods check whether an
 * IControl is a single device or a group and pick the matching MeshService call, and switching off
 * uses the WithAuto variants while autoAble is set. The last connected mesh is saved per user in
 * SharedPreferences and read back with getConnectRecord.
 */
package com.calbenor.ble.mgsmart.utils.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.base.BaseApplication
import com.calbenor.ble.mgsmart.constant.ComfortConst
import com.calbenor.ble.mgsmart.constant.ConnectMode
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.IControlDevice
import com.calbenor.ble.mgsmart.entity.app.device.IControlGroup
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadLevel
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorSceneSetBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorTargetSetBean
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ColorUtil
import com.calbenor.ble.mgsmart.utils.aiui.AIManager
import com.calbenor.ble.mgsmart.utils.vendor.VendorInsona
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.BleUtil
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import com.ralrirex.connectedmesh.lib.util.GroupNameManagement
import com.ralrirex.connectedmesh.lib.util.Util
import com.brivirix.device.mg.serialport.utils.toHexString
import com.chad.library.adapter.base.entity.node.BaseNode
import com.brivirix.device.mg.serialport.utils.toIntU
import com.brivirix.device.mg.serialport.utils.toUInt16L
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * mesh网络相关帮助类
 */
class MeshUtil {

    private val TAG = "MeshUtil"

    /**
     * 是否连接上，默认不连接
     */
    private var connectState = false

    /**
     * Snapshot of MeshService's device list, taken by onMeshDeviceChange when no refresh is
     * running and diffed by onConnectComplete against the list after the refresh; as a
     * copy-on-write list, the diff on a worker thread iterates a fixed copy even if a later change
     * clears and refills it.
     */
    private var mTempDeviceList = CopyOnWriteArrayList<DeviceBean>()

    /**
     * Handle of the low-power ping timer; startPingLowPowerAll disposes it before creating a new
     * one so this instance runs at most one timer, and stopPingLowerPowerAll disposes it.
     */
    private var mFindLowPowerDisposable: Disposable? = null

    companion object {

        /**
         * Shared across the process: setNetWordMesh sets NetWord and connectMesh sets BleMesh, and
         * isConnect and getNodeNumEqualListNum choose their counting rule from it.
         */
        var connectMode = ConnectMode.NetWord

        private const val TRANSITION_TIME = 0
        private const val DELAY = 0
        /**
         * Prefix of the SharedPreferences key for the saved mesh; saveConnectRecord,
         * clearConnectRecord and getConnectRecord append "_" and the user id, so each account
         * keeps its own record, and missing user info gives the suffix "null".
         */
        private const val KEY_CONNECT_RECORD = "key_connect_record"

        /**
         * 判断网络内是否有传感器设备
         */
        var autoAble = false
        /**
         * 配网群组号和设备的Map
         */
        private val groupDevMap = LinkedHashMap<Int, MGDeviceBean>()
        /**
         * 当前已连接的Mesh网络
         */
        private var currentMesh: MeshBean? = null

        /**
         * Single shared instance, created on first access under a lock; instance fields such as
         * connectState, isPing and the snapshot list therefore act as process-wide state.
         */
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { MeshUtil() }
        /**
         * The property's JVM getter is already named getInstance, so this function is renamed
         * obtainInstance on the JVM to avoid a clashing signature; both return the same object.
         */
        @JvmName("obtainInstance") fun getInstance() = instance
    }

    /**
     * 判断当前Mesh是否为自己创建
     */
    fun isOwnRole() = currentMesh?.role == "0"

    /**
     * 当前mesh网络配置
     */
    fun getMesh() = currentMesh

    /**
     * 获取当前连接的meshId
     */
    fun getMeshId() = currentMesh?.id ?: ""

    /**
     * 获取MeshidHex
     */
    fun getMeshIdHex() = currentMesh?.idHex ?: ""

    // Property forms of this class's getters, as callers across the app read them
    val meshId: String @JvmName("meshIdValue") get() = getMeshId()
    val mesh: MeshBean? @JvmName("meshValue") get() = getMesh()
    val meshIdHex: String @JvmName("meshIdHexValue") get() = getMeshIdHex()
    val isConnect: Boolean @JvmName("isConnectValue") get() = isConnect()
    val connectRecord: MeshBean? @JvmName("connectRecordValue") get() = getConnectRecord()
    val allDevInMesh: List<DeviceBean> @JvmName("allDevInMeshValue") get() = getAllDevInMesh()
    val noRoomList: List<DeviceBean> @JvmName("noRoomListValue") get() = getNoRoomList()
    val isPingAllSuccess: Boolean @JvmName("isPingAllSuccessValue") get() = isPingAllSuccess()
    val isMeshInitSuccess: Boolean @JvmName("isMeshInitSuccessValue") get() = isMeshInitSuccess()
    val nodeNumEqualListNum: Boolean @JvmName("nodeNumEqualListNumValue") get() = getNodeNumEqualListNum()
    val allGroupIdFromMesh: MutableList<Int> @JvmName("allGroupIdFromMeshValue") get() = getAllGroupIdFromMesh()
    val pingNetCmd: ByteArray @JvmName("pingNetCmdValue") get() = getPingNetCmd()

    /**
     * 判断mesh是否连接
     */
    fun isConnect(): Boolean {
        // A mesh recorded with zero devices counts as connected at once, before any mode check, so
        // an empty home is reported connected whatever the link state.
        if (currentMesh?.deviceCount == 0) return true
        // In NetWord mode with a current mesh, the answer is only whether the node count matches
        // the received list; connectState and the experience-account rule are not consulted.
        if (connectMode == ConnectMode.NetWord) {
            currentMesh?.let {
                LogUtils.e("dev_num=${MeshService.getInstance().API_get_dev_num()} API_get_list=${MeshService.getInstance().API_get_list().size}  getNodeNumEqualListNum():${getNodeNumEqualListNum()}")
                return getNodeNumEqualListNum()
            }
        }
        // Experience accounts are reported connected as soon as a mesh is set, skipping the live
        // status check below.
        if (currentMesh != null && AccountUtils.getInstance().isExperience() == true)
            return true//体验用户不需要连接Mesh
        // Reached in BleMesh mode or with no current mesh: the library's connection status and the
        // flag set through setConnectState must both be true; exitMesh clears the flag, so a mesh
        // that was left reads as disconnected even if the library still reports a link.
        return MeshService.getInstance().API_get_connection_status() && connectState
    }

    /**
     * 判断Mesh网关配置结果
     * @return true 为返回成功 false 为返回失败
     */
    fun getNodeNumEqualListNum():Boolean{
        // Compares the device records received with the node count MeshService reports. In NetWord
        // mode, if a gateway is in the list the sizes must be equal, otherwise the list may be one
        // short, e.g. dev_num 5 with 4 listed non-gateway devices gives true. BleMesh needs equal
        // sizes; None, or a null service, gives false.
        MeshService.getInstance()?.let { service ->
            when (connectMode) {
                ConnectMode.NetWord -> {
                    // Each listed device's type is looked up through ProductAttrUtil by productId
                    // and companyId; whether any resolves to the gateway type decides which of the
                    // two rules applies.
                    val find = service.API_get_list().find {  ProductAttrUtil.getInstance().getProductAttr(it.productId,it.companyId).deviceType == DeviceType.gateway }
                    //判断网关返回状态
                    find?.let {
                        Log.e(TAG,"GateWayBack => 返回")
                        return service.API_get_list().size == service.API_get_dev_num()
                    }?: Log.e(TAG,"GateWayBack => 未返回")
                    return service.API_get_list().size + 1 == service.API_get_dev_num()
                }
                ConnectMode.BleMesh -> {
                    return service.API_get_list().size == service.API_get_dev_num()
                }
                ConnectMode.None -> {}
            }
        }
        return false
    }

    // MESH指纹开
    fun openMeshFingerPrint() {
        MeshService.getInstance().apiSetFingerPrintEnable(true)
    }

    /**
     * 关闭 MESH 指纹
     */
    fun closeMeshFingerPrint() {
        MeshService.getInstance().apiSetFingerPrintEnable(false)
    }

    /**
     * 清理 MESH 指纹
     */
    fun clearMeshFingerPrint(hexStrHomeId: String) {
        MeshService.getInstance().apiClearFingerPrint(hexStrHomeId)
    }

    /**
     * 设备列表数量和返回给我们的设备数量一致
     */
    fun isPingAllSuccess() =
        MeshService.getInstance().API_get_list().size == MeshService.getInstance().API_get_dev_num()


    /**
     * 保存连接状态
     */
    fun setConnectState(connect: Boolean) {
        // Only this setter changes connectState; isConnect combines it with the library status and
        // exitMesh resets it to false.
        connectState = connect
    }

    /**
     * 清除网络内设备列表
     */
    fun resetDeviceList() {
        try {
            // Clears the library's live list in place, so every holder of that list sees it empty;
            // any exception thrown by the library is ignored.
            MeshService.getInstance().API_get_list().clear()
        } catch (e: Exception) {
        }
    }

    /**
     * 判断蓝牙Mesh是否可用
     */
    @SuppressLint("MissingPermission")
    fun isBluetoothAvailable(): Boolean {
        // Bluetooth counts as usable only when an adapter exists, it is enabled and an LE scanner
        // can be obtained.
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            bluetoothAdapter.bluetoothLeScanner != null
        } else false
    }

    /**
     * 开始扫描Mesh网络
     */
    fun startSearchMesh() {
        // When Bluetooth is unusable the scan request is not sent and the caller gets no signal;
        // stopSearchMesh applies the same check.
        if (isBluetoothAvailable()) {
            MeshService.getInstance().API_scan_homeid(true)
        }
    }


    /**
     * 停止扫描Mesh网络
     */
    fun stopSearchMesh() {
        if (isBluetoothAvailable()) {
            MeshService.getInstance().API_scan_homeid(false)
        }
    }

    /**
     * 开始扫描未入网设备
     */
    fun startScanDevice() {
        // Leaves the current mesh first, which clears the device list, drops connectState and
        // turns off auto reconnect, so after scanning the caller has to reconnect through
        // connectMesh or reConnectMesh.
        exitMesh()
        if (isBluetoothAvailable()) {
            MeshService.getInstance().API_scan_discoverable_dev(true)
        }
    }

    /**
     * 停止扫描未入网设备
     */
    fun stopScanDevice() {
        if (isBluetoothAvailable()) {
            MeshService.getInstance().API_scan_discoverable_dev(false)
        }
    }

    /**
     * 断开连接是否需要自动重连
     */
    private var needAutoReconnect = true

    /**
     * 是否需要重连
     */
    fun needReConnect() = needAutoReconnect

    /**
     * 查找设备
     * 通过mac地址获取对应设备
     */
    fun findDevice(mac: String): DeviceBean? {
        // Locks on the library's list while searching by Bluetooth address string, so the search
        // does not interleave with other code locking the same list object; returns null when no
        // device matches.
        synchronized(MeshService.getInstance().API_get_list()) {
            MeshService.getInstance().API_get_list().find { it.getBtAddrStr() == mac }
                .let { result ->
                    return result
                }
        }
    }

    /**
     * Ping低功耗设备
     */
    fun startPingLowPowerAll() {
        // Cancels any earlier timer first, so calling this twice restarts the sequence instead of
        // running two.
        mFindLowPowerDisposable?.dispose()
        LogUtils.e("---------startPingLowPowerAll---开始")
        // intervalRange emits 100 ticks, the first at once and then every 2000 ms, about 198
        // seconds in total, on the io scheduler, handled on the main thread; each tick pings the
        // first listed device whose device_power is 2, if any.
        mFindLowPowerDisposable = Observable.intervalRange(0, 100, 0, 2000, TimeUnit.MILLISECONDS, Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (MeshService.getInstance().API_get_list().isNotEmpty()) {
                        val bean = MeshService.getInstance().API_get_list().firstOrNull { it.device_power == 2 }
                        bean?.let { MeshService.getInstance().ping(bean.vAddr, 1) }
                        Log.i("MeshUtil", " startPingLowPowerAll  ping low power $it, bean=$bean")
                    }
                    Log.i("MeshUtil", " startPingLowPowerAll $it")
                })
    }

    /**
     * 停止Ping低功耗设备
     */
    fun stopPingLowerPowerAll() {
        // Only ends the remaining ticks; a later startPingLowPowerAll starts a fresh 100-tick run.
        mFindLowPowerDisposable?.dispose()
    }

    /**
     * mesh初始化成功
     */
    fun isMeshInitSuccess() =
        MeshService.getInstance().API_get_dev_num() == MeshService.getInstance().API_get_list().size

    /**
     * 网络内设备变更
     */
    private var mPingCount = 0
    @Synchronized
    fun onMeshDeviceChange() {
        // Locked together with this instance's other synchronized methods. The list is snapshotted
        // only when no refresh is in progress, so during a burst of changes the baseline for
        // onConnectComplete stays the list from before the first change; isPing stays true until
        // onConnectComplete clears it.
        LogUtils.e(">>>>onMeshDeviceChangePingAll")
        if (!isPing) {
            mTempDeviceList.clear()
            mTempDeviceList.addAll(MeshService.getInstance().API_get_list())
        }
        isPing = true
        if (AccountUtils.getInstance().isDeveloper() == true) {
            ToastUtils.showShort("mesh网络发生改变")
        }
        val devCount = MeshService.getInstance().API_get_dev_num()
        // The broadcast ping delay grows with the node count MeshService reports: up to 50 nodes
        // gives 0, 51 to 100 gives 2000, 101 to 150 gives 3000, 151 to 200 gives 5000 and larger
        // meshes 6000; 120 nodes gives 3000 on the first call.
        var delay = when {
            devCount < 51 -> 0
            50 < devCount && devCount <= 100 -> 2000
            100 < devCount && devCount <= 150 -> 3000
            150 < devCount && devCount <= 200 -> 5000
            else -> 6000
        }

        // mPingCount is reset to 0 by setNetWordMesh, connectMesh and reConnectMesh, so only the
        // first change after a connect uses the base delay and every later one doubles it, e.g.
        // 120 nodes then gives 6000; the largest value, 12000, still fits in the Short passed
        // below.
        if (mPingCount > 0) delay *= 2
        MeshService.getInstance().ping(MeshService.broadcast_addr, 0, delay.toShort())
        Log.e(TAG, "mesh网络发生改变:ping:$mPingCount delay:$delay")
        mPingCount++
    }

    fun pingControl(control: IControl) {
        // Groups are pinged by id cut to one byte, so only the low eight bits of the group id are
        // sent; a control that is neither a group nor an MGDeviceBean is ignored.
        if (control is IControlGroup) {
            MeshService.getInstance().pingGroup(control.groupId.toByte())
        } else if (control is MGDeviceBean) {
            MeshService.getInstance().ping(control.vAddr)
        }
    }

    /**
     * 是否正在刷新mesh网络
     */
    private var isPing = false

    /**
     * Also set to true by getMeshCmd when the reported node count changes; onConnectComplete sets
     * it back to false.
     */
    fun setIsPing(Ping: Boolean) {
        isPing = Ping
    }

    fun isPing(): Boolean {
        return isPing
    }

    /**
     * 网络内发送ping消息，延时时间对应ping的低功耗设备
     */
    @Synchronized
    fun pingDev(targetVaddr: ByteArray) {
        // Locked only against this instance's other synchronized methods; the address is passed
        // through unchanged.
        MeshService.getInstance().ping(targetVaddr)
    }

    /**
     * mesh网络扫描完毕
     */
    @Synchronized
    fun onConnectComplete() {
        LogUtils.e(TAG, "onConnectComplete")
        // Copies the list before clearing isPing, so the comparison below works on a fixed list
        // even if MeshService changes its own afterwards.
        val allDeviceList = mutableListOf<DeviceBean>()
        allDeviceList.addAll(MeshService.getInstance().API_get_list())
        isPing = false
        // The diff and the autoAble update run only when both the snapshot and the current list
        // are non-empty. An empty side leaves autoAble unchanged.
        if (!mTempDeviceList.isNullOrEmpty() && !allDeviceList.isNullOrEmpty()) {
            // The diff runs on a new thread after this method returns, so autoAble is updated
            // asynchronously and readers such as onOffSet may see the previous value for a short
            // time.
            Observable.create<Any?> {
                // autoAble becomes true when any current device resolves to the sensor type and
                // false when none does; it selects the WithAuto off commands and the panel scene
                // function code.
                autoAble = allDeviceList.find { ProductAttrUtil.getInstance().getProductAttr(it.productId,it.companyId).deviceType == DeviceType.sensor } != null
                // Devices are matched by Bluetooth address string: deletedList holds snapshot
                // entries with no match now, addedList current entries with no match in the
                // snapshot; e.g. snapshot {A,B} and current {B,C} give deleted {A} and added {C}.
                val deletedList = mTempDeviceList.filter {
                    allDeviceList.find { a ->
                        a.getBtAddrStr() == it.getBtAddrStr()
                    } == null
                }
                val addedList = allDeviceList.filter {
                    mTempDeviceList.find { a ->
                        a.getBtAddrStr() == it.getBtAddrStr()
                    } == null
                }
                val changeList = mutableListOf<DeviceBean>()
                changeList.addAll(deletedList)
                changeList.addAll(addedList)
                val changedStr = StringBuffer()
                changedStr.append("\n\n")
                changeList.forEach {
                    val device = MGDeviceBean(it)
                    changedStr.append("${device.deviceName}  ${device.address}")
                }
                // The names and addresses of deleted and added devices are appended to log.txt in
                // the cache Log folder rather than overwriting it; write errors are printed and
                // dropped inside writeLog.
                writeLog("log.txt", changedStr.toString(), true)
            }.subscribeOn(Schedulers.newThread())
                .subscribe()
        }
    }

    fun setNetWordMesh(mesh: MeshBean) {
        // Resets the ping counter so the next onMeshDeviceChange uses the base delay, and turns
        // BLE data transmission off for this mode, unlike connectMesh.
        mPingCount = 0
        MeshService.getInstance().setDataTransmitByBLE(false)
        //获取Mesh密码
        val pwd = AppCommUtil.pwd2Mesh(mesh.password, meshAuthorizeType = mesh.encrypt)
        // The mesh id string must parse as an Int, otherwise toInt throws here, before connectMode
        // or currentMesh change; the password is encoded by AppCommUtil.pwd2Mesh according to the
        // mesh's encrypt setting.
        val meshId = BleUtil.int2byte(mesh.id.toInt())
        connectMode = ConnectMode.NetWord
        MeshService.getInstance().API_set_mesh_info(meshId, pwd.toByteArray(), -90)
        // currentMesh must be assigned before saveConnectRecord, which serializes currentMesh; in
        // the other order the previous mesh would be saved. No rejoin is requested in this mode,
        // unlike connectMesh.
        currentMesh = mesh
        saveConnectRecord()
        AIManager.getInstance().setUidParam()
    }

    /**
     * 连接Mesh
     */
    fun connectMesh(mesh: MeshBean): Boolean {
        // Returns false without changing currentMesh when Bluetooth is off or any step throws, but
        // connectMode, BLE transmission, test logging, needAutoReconnect and the old mesh's
        // group-name data are changed before those checks and stay changed after a false result.
        mPingCount = 0
        LogUtils.e("$TAG>>connectMesh>>${mesh.id}")
        MeshService.test_logging = true
        connectMode = ConnectMode.BleMesh
        MeshService.getInstance().setDataTransmitByBLE(true)
        needAutoReconnect = true
        if (currentMesh != null) {
            // Clears the stored group-name data of the mesh being left, using its id before
            // currentMesh is replaced below.
            GroupNameManagement.getInstance().clearMeshGroupNameInfo(currentMesh!!.id)
        }
        if (MeshService.getInstance() != null) {
            try {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
                    //获取Mesh密码
                    val pwd = AppCommUtil.pwd2Mesh(mesh.password, meshAuthorizeType = mesh.encrypt)
                    val meshId = BleUtil.int2byte(mesh.id.toInt())
                    //设置mesh信息
                    MeshService.getInstance().API_set_mesh_info(meshId, pwd.toByteArray(), -90)
                    // Rejoin is requested after the mesh info is set so it uses the new id and
                    // password; currentMesh and the saved record are updated only after both calls
                    // return without throwing.
                    MeshService.getInstance().API_auto_rejoin_mesh()
                    currentMesh = mesh
                    saveConnectRecord()
                    AIManager.getInstance().setUidParam()
                } else {
                    return false
                }
            } catch (e: Exception) {
                LogUtils.e(e)
                return false
            }
        } else {
            return false
        }
        return true
    }

    fun reConnectMesh() {
        // Rejoins only when a mesh was set before; in either connect mode it first re-enables auto
        // reconnect and resets the ping counter, undoing what exitMesh did to needAutoReconnect.
        if (connectMode == ConnectMode.BleMesh) {
            currentMesh?.let {
                needAutoReconnect = true
                mPingCount = 0
                MeshService.getInstance().API_auto_rejoin_mesh()
            }
        } else {
            currentMesh?.let {
                needAutoReconnect = true
                mPingCount = 0
                MeshService.getInstance().API_auto_rejoin_mesh()
            }
        }
    }

    /**
     * 添加设备至网络
     */
    fun addDeviceToMesh(dev: MGDeviceBean?) {
        // Stops the device scan and leaves the mesh before provisioning, which also clears the
        // device list and disables auto reconnect.
        stopScanDevice()
        exitMesh()
        if (dev != null) {
            // A non-zero devLevel is forwarded to the library as an extra argument; zero uses the
            // single-argument call.
            if (dev.devLevel != 0) {
                MeshService.getInstance()
                    .API_add_device(dev.address, dev.devLevel)
            } else {
                MeshService.getInstance().API_add_device(dev.address)
            }
        } else {
            // With no device, the library's encrypted mesh-creation call is made instead of adding
            // one device; stopAddAllDevice ends it with API_exit_create_mesh.
            MeshService.getInstance().API_create_mesh_encry()
        }
    }

    /**
     * 停止添加设备
     */
    fun stopAddAllDevice() {
        MeshService.getInstance().API_exit_create_mesh()
    }

    /**
     * 获取该网络内的所有设备
     */
    fun getAllDevInMesh(): List<DeviceBean> {
        // Returns a new list on each call, so callers may change it without touching the library's
        // list, while the DeviceBean objects inside are the same references.
        val result = arrayListOf<DeviceBean>()
        result.addAll(MeshService.getInstance().API_get_list())
        return result
    }

    /**
     * 清除指定群组
     * @param groupId 群组ID
     */
    fun clearGroup(groupId: Int) {
        GroupNameManagement.getInstance().clearMeshGroupNameInfo(currentMesh?.id, groupId)
    }

    /**
     * 获取Mesh内没有加入房间设备
     */
    @Synchronized
    fun getNoRoomList(): List<DeviceBean> {
        // A device is reported as outside any room when it has no unit records, when its first
        // unit lists no groups, or when none of that unit's groups passes
        // DeviceUtil.isRoomGroupId; only the first unit is examined.
        val allDev = arrayListOf<DeviceBean>()
        allDev.addAll(MeshService.getInstance().API_get_list())
        val noRoomDevList = arrayListOf<DeviceBean>()
        allDev.forEach { dev ->
            var hasGroupId = false
            if (dev.unitInfoList.size > 0) {
                val list = dev.unitInfoList[0].groupList
                // A device whose first unit has no groups gets its product's default groups
                // written through setGroup while listing, so this getter also sends mesh commands;
                // the device is still returned as roomless this time because hasGroupId stays
                // false.
                if (list.size < 1) {
                    val productAttr = ProductAttrUtil.getInstance()
                        .getProductAttr(dev.productId,dev.companyId)
                    val defGroup = productAttr.defGroup
                    setGroup(dev, defGroup)
                } else {
                    hasGroupId = list.find { DeviceUtil.isRoomGroupId(it) } != null
                }
            }
            if (hasGroupId.not()) {
                noRoomDevList.add(dev)
            }
        }
        return noRoomDevList
    }

    /**
     * 设置Mesh名称
     */
    fun setMeshName() {
        // Sends only when meshName differs from nameInMesh, broadcast with an "m_" prefix;
        // nameInMesh itself is not updated here.
        currentMesh?.run {
            val name = this.meshName
            if (name != this.nameInMesh) {
                MeshService.getInstance().meshNameSet(MeshService.broadcast_addr, Util.toUtf8("m_${currentMesh?.meshName}"), 0)
            }
        }
    }

    /**
     * 退网所有设备
     */
    fun exitAllDevice(callback: (info: String) -> Unit) {
        // Works on a copy of the device list so the indexes used in onNext stay valid while the
        // library list changes; zip pairs each device with a 100 ms interval tick, so deletions go
        // out one every 100 ms on the computation scheduler, and the sequence completes once the
        // copy is exhausted.
        val allDev = arrayListOf<DeviceBean>()
        allDev.addAll(MeshService.getInstance().API_get_list())
        val resultObservable: Observable<DeviceBean> = Observable.fromIterable<DeviceBean>(allDev)
        val intervalObservable: Observable<Long> = Observable.interval(100L, TimeUnit.MILLISECONDS)
        val zip = Observable.zip(resultObservable, intervalObservable, BiFunction<DeviceBean, Long, Boolean> { bean, _ ->
            MeshService.getInstance().API_delete_device(bean.vAddr.byteToInt(), bean.device_power)
            return@BiFunction true
        })
        // With an empty list the failure message is sent, and the empty zip then completes at
        // once, so the callback also receives the completion message.
        if (allDev.size < 1) {
            callback("退网失败，请检查Mesh是否已连接")
        }
        zip.subscribe(object : Observer<Boolean> {
            private var index = 0

            override fun onComplete() {
                callback("设备退网完成")
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Boolean) {
                // index follows the order of emissions, which matches allDev because zip keeps
                // source order, so each progress message names the device whose delete was just
                // sent.
                callback("正在删除设备${allDev[index++].btAddrStr}")
            }

            override fun onError(e: Throwable) {
                LogUtils.e(e)
            }
        })
    }

    /**
     * 重设Mesh名字
     */
    fun setMeshName(name: String) {
        // Always broadcasts, with the same "m_" prefix as the parameterless overload, without
        // comparing against the current name.
        MeshService.getInstance().meshNameSet(MeshService.broadcast_addr, Util.toUtf8("m_$name"), 0)
    }

    /**
     * 退出Mesh网络
     */
    fun exitMesh() {
        needAutoReconnect = false //由于主动退出Mesh，退出后不自动重连
        setConnectState(false)
        // The list is cleared before API_exit_mesh, so list readers see an empty mesh immediately,
        // and in BleMesh mode isConnect reports false from here on because connectState is false.
        MeshService.getInstance().API_get_list().clear()
        MeshService.getInstance().API_exit_mesh()
    }

    /**
     * 给设备添加分组
     * @param dev 设备
     * @param groups 分组数组
     */
    fun setGroup(dev: MGDeviceBean, groups: List<Int>) {
        LogUtils.e("${dev.deviceName}写入组数据>>${groups.joinToString(",")}")
        // Writes the whole group list to one loop of the device, replacing rather than adding; the
        // trailing 2 is the same ack type addGroup uses by default.
        MeshService.getInstance().setGroups(dev.deviceBean?.vAddr, dev.loopIndex, groups, 2)
    }

    fun setGroup(dev: DeviceBean, groups: List<Int>) {
        LogUtils.e("${dev.deviceName}写入组数据>>${groups.joinToString(",")}")
        // For a raw DeviceBean the loop argument is 0x8000FFFF as an Int, the same value
        // sensorMotionSet treats as covering the whole device.
        MeshService.getInstance().setGroups(dev.vAddr, 0x8000FFFF.toInt(), groups, 2)
    }

    /**
     * 设置房间名字
     */
    fun setRoomName(roomBean: RoomBean) {
        // Each of the room's three group ids is renamed only when the name read from MeshService's
        // group-name store differs, so unchanged names send nothing; each rename goes through
        // setGroupName and takes a new name version.
        val roomName = roomBean.roomName
        if (roomName != instance.getGroupName(roomBean.roomGroupId)) {
            instance.setGroupName(roomBean.roomGroupId, roomName)
        }
        if (roomName != instance.getGroupName(roomBean.lightGroupId)) {
            instance.setGroupName(roomBean.lightGroupId, roomName)
        }
        if (roomName != instance.getGroupName(roomBean.curtainsGroupId)) {
            instance.setGroupName(roomBean.curtainsGroupId, roomName)
        }
    }

    /**
     * Group names supplied from outside, replaced as a whole by setGroupNamesMap;
     * getGroupNameInNet falls back to the id as text, e.g. 7 becomes "7", when no name is stored.
     */
    private val groupNamesMap = mutableMapOf<@ParameterName("groupId") Int, @ParameterName("groupName") String>()

    fun setGroupNamesMap(names: Map<Int, String>) {
        groupNamesMap.clear()
        groupNamesMap.putAll(names)
    }

    fun getGroupNameInNet(groupId: Int): String {
        return groupNamesMap[groupId] ?: groupId.toString()
    }

    fun setGroupName(groupId: Int, groupName: String) {
        LogUtils.e("setGroupName >>$groupId=$groupName")
        // Broadcast to the whole mesh; the version comes from
        // GroupNameManagement.getNextGroupNameVersion for this group and is cut to a Short, the
        // group id to a Byte, and the name is UTF-8 encoded.
        MeshService.getInstance().groupNameSet(MeshService.broadcast_addr, groupId.toByte(), (GroupNameManagement.getInstance().getNextGroupNameVersion(groupId)).toShort(), Util.toUtf8(groupName), 2)
    }

    /**
     * 获取网络内的分组名称
     */
    fun getGroupName(groupId: Int): String {
        // Reads the group-name store kept for the current mesh's hex id and returns "" when the
        // store, its list or the group is missing, which setRoomName then treats as a differing
        // name.
        return MeshService.getInstance().groupNameManagementGet(instance.getMeshIdHex())?.groupList?.find { it != null && it.groupId == groupId }?.name
            ?: ""
    }

    fun addGroup(dev: MGDeviceBean, groupId: Int) {
        // Default overload with ack type 2.
        addGroup(dev, groupId, ackType = 2)
    }

    fun addGroup(dev: MGDeviceBean, groupId: Int, ackType: Byte) {
        MeshService.getInstance().addGroups(dev.deviceBean?.vAddr, dev.loopIndex, groupId, ackType)
    }

    /**
     * 从设备中删除群组
     * @param dev 设备名称
     * @param groupId 群组ID
     */
    fun delGroupByDev(dev: MGDeviceBean, groupId: Int) {
        MeshService.getInstance().delGroups(dev.deviceBean?.vAddr, dev.loopIndex, groupId, 2)
    }

    /**
     * 删除整个Mesh网络内的某个群组
     */
    fun delGroupInMesh(groupId: Int) {
        // Broadcast to the whole mesh with loop argument -1 instead of a device's loopIndex; the
        // overload below lets the caller choose the ack type.
        MeshService.getInstance().delGroups(MeshService.broadcast_addr, -1, groupId, 2)
    }

    fun delGroupInMesh(groupId: Int, ackType: Byte) {
        MeshService.getInstance().delGroups(MeshService.broadcast_addr, -1, groupId, ackType)
    }

    fun refreshGroupSharedPreferences(meshIdHex: String) {
        // Clears the stored group names for the given mesh, then re-enables and restarts
        // group-name updates, so the update begins from an empty store.
        MeshService.getInstance().groupNameManagementClear(meshIdHex)
        GroupNameManagement.getInstance().group_management_enable = true
        GroupNameManagement.getInstance().startGroupNameUpdate()
    }



    /**
     * 保存连接过的mesh，用于APP杀进程后台再进入连接
     */
    fun saveConnectRecord() {
        currentMesh?.run {
            // Saves only when a mesh is set; the whole MeshBean is stored as Gson JSON under the
            // per-user key.
            SPUtils.getInstance().put(KEY_CONNECT_RECORD + "_" + AccountUtils.getInstance().getUserInfo()?.id, GsonUtils.toJson(this))
        }
    }

    /**
     * 清除mesh记录
     */
    fun clearConnectRecord() {
        // Group-name data of the current mesh is cleared before currentMesh is nulled, since its
        // id is needed; afterwards getMesh returns null and getMeshId returns "".
        currentMesh?.run {
            GroupNameManagement.getInstance().clearMeshGroupNameInfo(this.id)
        }
        currentMesh = null
        // The true argument asks SPUtils to commit the removal immediately instead of applying it
        // later.
        SPUtils.getInstance().remove(KEY_CONNECT_RECORD + "_" + AccountUtils.getInstance().getUserInfo()?.id, true)
    }

    fun getConnectRecord(): MeshBean? {
        // Returns null when nothing is stored or the JSON cannot be parsed into a MeshBean; it
        // only reads and does not change currentMesh.
        val info = SPUtils.getInstance().getString(KEY_CONNECT_RECORD + "_" + AccountUtils.getInstance().getUserInfo()?.id)
        if (!TextUtils.isEmpty(info)) {
            try {
                return GsonUtils.fromJson(info, MeshBean::class.java)
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * 设置设备名称
     */
    fun setDeviceName(dev: MGDeviceBean, name: String) {
        if (dev is LoopBean) {
            // A device without a DeviceBean returns without sending. Loops are renamed as units by
            // loopIndex, other devices as a whole; names go out UTF-8 encoded with ack type 1.
            MeshService.getInstance().unitNameSet(dev.deviceBean?.vAddr ?: return, dev.loopIndex, Util.toUtf8(name), 1)
        } else {
            MeshService.getInstance().deviceNameSet(dev.deviceBean?.vAddr ?: return, Util.toUtf8(name), 1)
        }
    }

    /**
     * 将设备从Mesh网络上删除
     */
    fun delDevice(dev: MGDeviceBean) {
        // Loop argument 0 and ack type 2; the local list entry is removed separately, by
        // onDeviceDeleted.
        MeshService.getInstance().deleteDevice(dev.deviceBean?.vAddr, 0, 2)
    }

    /**
     * 当一个设备成功从mesh网络删除消失（带状态回执）
     *
     */
    fun onDeviceDeleted(srcType: Byte, addr: ByteArray?, status: Byte) {
        // The address is resolved through getDeviceBean, so srcType 1 treats it as a virtual
        // address and any other value as a MAC; the status byte is not checked, and a null or
        // unknown address changes nothing.
        addr?.run {
            val dev = getDeviceBean(srcType, this)
            dev?.run {
                MeshService.getInstance().API_get_list().remove(this)
            }
        }
    }

    /**
     * 开关灯
     */
    fun switchOnOff(control: IControl, ackType: Byte) {
        val onOff = !control.getReadOnOff() // 发送和当前相反的开关灯状态
        onOffSet(control, onOff, ackType)
    }

    fun onOffSet(control: IControl, onOff: Boolean, ackType: Byte) {
        // Triad panels never receive on/off commands from here.
        if (control.deviceType == DeviceType.triadPanel) return
        if (control is IControlDevice) {
            LogUtils.e("sendonOffSet=$onOff ackType=$ackType dev>>${control.vAddr}")
            // Only switching off uses the WithAuto call, and only while onConnectComplete has set
            // autoAble; switching on always uses the plain call. Both pass 0 in the two timing
            // arguments.
            if (!onOff && MeshUtil.autoAble) {
                MeshService.getInstance().onoffSetWithAuto(control.vAddr, control.loopIndex, onOff, 0, 0, ackType)
            } else {
                MeshService.getInstance().onoffSet(control.vAddr, control.loopIndex, onOff, 0, 0, ackType)
            }
        } else if (control is IControlGroup) {
            LogUtils.e("sendonOffSet=$onOff ackType=$ackType groupId>>${control.groupId}")
            // For groups, onOffSetGroup is used and ackType is only logged; group calls always
            // pass 0 in its place.
            onOffSetGroup(control.groupId, onOff, ackType)
        }
    }

    fun findLight(control: IControl, onOff: Boolean, ackType: Byte) {
        if (control.deviceType == DeviceType.triadPanel) return
        if (control is IControlDevice) {
            LogUtils.e("sendonOffSet=$onOff ackType=$ackType dev>>${control.vAddr}")
            if (!onOff && MeshUtil.autoAble) {
                // Same dispatch as onOffSet, except that 800 goes into the first timing argument
                // for both device and group calls; group calls again ignore ackType.
                MeshService.getInstance().onoffSetWithAuto(control.vAddr, control.loopIndex, onOff, 800, 0, ackType)
            } else {
                MeshService.getInstance().onoffSet(control.vAddr, control.loopIndex, onOff, 800, 0, ackType)
            }
        } else if (control is IControlGroup) {
            LogUtils.e("sendonOffSet=$onOff ackType=$ackType groupId>>${control.groupId}")
            val groupId = control.groupId
            if (!onOff && MeshUtil.autoAble) {
                MeshService.getInstance().onoffSetWithAutoGroup(groupId.toByte(), onOff, 0, 800, 0)
            } else {
                MeshService.getInstance().onoffSetGroup(groupId.toByte(), onOff, 0, 800, 0)
            }
        }
    }

    fun onOffSetGroup(groupId: Int, onOff: Boolean, ackType: Byte) {
        // ackType is not forwarded; the group call receives 0 in that position.
        if (!onOff && MeshUtil.autoAble) {
            MeshService.getInstance().onoffSetWithAutoGroup(groupId.toByte(), onOff, 0, 0, 0)
        } else {
            MeshService.getInstance().onoffSetGroup(groupId.toByte(), onOff, 0, 0, 0)
        }
    }

    /**
     * 发送色温
     */
    fun sendTemperature(control: IControl, temperature: Int, ackType: Byte) {
        // The temperature is sent unchanged as an Int; the group send passes 0 as ack type
        // whatever ackType is.
        if (control is IControlDevice) {
            LogUtils.e("sendTemperature=$temperature ackType=$ackType dev>>${control.vAddr}")
            MeshService.getInstance().ctlTemperatureSet(control.vAddr, control.loopIndex, temperature, 0, 0, ackType)
        } else if (control is IControlGroup) {
            LogUtils.e("sendTemperature=$temperature ackType=$ackType groupId>>${control.groupId}")
            MeshService.getInstance().ctlTemperatureSetGroup(control.groupId.toByte(), temperature, 0, 0, 0)
        }
    }

    fun sendTemperatureDelta(control: IControl, delta: Int, ackType: Byte) {
        if (control is IControlDevice) {
            // Unlike the absolute sends, the delta calls forward ackType for groups as well.
            MeshService.getInstance().ctlTemperatureDeltaSet(control.vAddr, control.loopIndex, delta, ackType)
        } else if (control is IControlGroup) {
            MeshService.getInstance().ctlTemperatureDeltaSetGroup(control.groupId.toByte(), delta, ackType)
        }
    }

    fun sendLevel(control: IControl, lightness: Int, ackType: Byte) {
        // Defaults needOnOff to true, so on/off-only devices are switched at the level extremes.
        sendLevel(control, lightness, true, ackType)
    }

    fun sendLevelDelta(control: IControl, delta: Int, ackType: Byte) {
        if (control is IControlDevice) {
            MeshService.getInstance().levelDeltaSet(control.vAddr, control.loopIndex, delta, ackType)
        } else if (control is IControlGroup) {
            MeshService.getInstance().levelDeltaSetGroup(control.groupId.toByte(), delta, ackType)
        }
    }

    fun sendLevel(control: IControl, lightness: Int, needOnOff: Boolean, ackType: Byte) {
        if (control is IControlDevice) {
            //用level(bright)调开关灯值
            if (control is MGDeviceBean && !control.hasFunction(3) && needOnOff) {
                // For an MGDeviceBean without function 3 the level itself is never sent; above
                // 65500 it switches on, below 50 it switches off, and anything between, e.g.
                // 30000, sends nothing. With needOnOff false this rule is skipped and the level is
                // sent.
                if (lightness > 65500) {
                    onOffSet(control, true, ackType)
                } else if (lightness < 50) {
                    onOffSet(control, false, ackType)
                }
                return
            }
            LogUtils.e("sendLevel=$lightness ackType=$ackType dev>>${control.vAddr}")
            // lightness is cut to a Short, so values above 32767 arrive as negative Shorts with
            // the same 16 bits, e.g. 65535 becomes -1.
            MeshService.getInstance().levelSet(control.vAddr, control.loopIndex, lightness.toShort(), 0, 0, ackType)
        } else if (control is IControlGroup) {
            LogUtils.e("sendLevel=$lightness ackType=$ackType groupId>>${control.groupId}")
            // Groups always receive the level first and then, if needOnOff, the same thresholds
            // add an on or off command; the group level send uses ack type 0.
            MeshService.getInstance().levelSetGroup(control.groupId.toByte(), lightness.toShort(), 0, 0, 0)
            if (needOnOff) {
                //用level(bright)调开关灯值
                if (lightness > 65500) {
                    onOffSet(control, true, ackType)
                } else if (lightness < 50) {
                    onOffSet(control, false, ackType)
                }
            }
        }
    }

    /**
     * 发送色彩
     */
    fun sendColor(control: IControl, color: Int, ackType: Byte) {
        // Keeps the control's current level and takes hue and saturation from the first two
        // entries returned by ColorUtil.color2HSV; the level is cut to a Short.
        val lightness = control.getReadLevel()
        val hsv = ColorUtil.color2HSV(color)
        sendColor(control, lightness.toShort(), hsv[0], hsv[1], ackType)
    }

    fun sendColor(control: IControl, lightness: Int, color: Int, ackType: Byte) {
        val hsv = ColorUtil.color2HSV(color)
        sendColor(control, lightness.toShort(), hsv[0], hsv[1], ackType)
    }

    fun sendColor(control: IControl, lightness: Short, hue: Short, saturation: Short, ackType: Byte) {
        if (control is IControlDevice) {
            // An MGDeviceBean lacking function 5 is skipped without notice; other device types and
            // groups are always sent to, groups with ack type 0.
            if (control is MGDeviceBean && !control.hasFunction(5)) return
            LogUtils.e("sendColor:h=${hue.toInt()},s=${saturation.toInt()},l=${lightness.toInt()} ackType=$ackType dev>>${control.vAddr}")
            MeshService.getInstance().hslSet(control.vAddr, control.loopIndex, lightness, hue, saturation, ackType)
        } else if (control is IControlGroup) {
            MeshService.getInstance().hslSetGroup(control.groupId.toByte(), lightness, hue, saturation, 0)
            LogUtils.e("sendColor:h=${hue.toInt()},s=${saturation.toInt()},l=${lightness.toInt()} ackType=$ackType groupId>>${control.groupId}")
        }
    }

    /**
     * 设置窗帘逆行
     */
    fun setCurtainChangeDIR(dev: MGDeviceBean) {
        // Vendor opcode 0x1004 with no payload, sent to the device's own loop.
        MeshService.getInstance().vendorSend(dev.vAddr, dev.loopIndex, 0x1004, null)
    }

    /**
     * 发送过渡时间
     */
    @Deprecated("弃用")
    fun sendTransitionTime(control: IControl, lightness: Short, transitionTime: Int) {
        if (control is IControlDevice) {
            // The transition time goes into the first timing argument, with ack type 0 for both
            // devices and groups.
            MeshService.getInstance().levelSet(control.vAddr, control.loopIndex, lightness, transitionTime, 0, 0)
        } else if (control is IControlGroup) {
            MeshService.getInstance().levelSetGroup(control.groupId.toByte(), lightness, transitionTime, 0, 0)
        }
    }

    /**
     * 设置默认过渡时间
     */
    fun setDefTransitionTime(control: IControl, timer: Int) {
        if (control is IControlDevice) {
            // Sets the default transition time on the loop or group with ack type 0; changeAllTime
            // uses the group form with group 0.
            MeshService.getInstance().lightDefaultTransitionTimeSet(control.vAddr, control.loopIndex, timer, 0)
        } else if (control is IControlGroup) {
            MeshService.getInstance().lightDefaultTransitionTimeSetGroup(control.groupId.toByte(), timer, 0)
        }
    }

    /**
     * 设置灯光Level最大值
     */
    fun setMaxOutPut(dev: MGDeviceBean, level: Int) {
        // The range sent is 0 to level as a Short, with ack type 2; getMaxOutPut returns whatever
        // configLightnessRangeGet reports for the same loop.
        MeshService.getInstance().configLightnessRangeSet(dev.vAddr, dev.loopIndex, 0, level.toShort(), 2)
    }

    fun getMaxOutPut(dev: MGDeviceBean): Int {
        return MeshService.getInstance().configLightnessRangeGet(dev.vAddr, dev.loopIndex)
    }

    fun sendScene(sceneId: Int) {
        sendScene(sceneId, 0, 0)
    }

    fun sendScene(sceneId: Int, ackType: Byte) {
        sendScene(sceneId, 0, ackType)
    }

    fun sendScene(sceneId: Int, transitionTime: Int, ackType: Byte) {
        // Both shorter overloads land here; the recall goes to the broadcast address with loop
        // 0x8000FFFF as an Int, and the scene id is cut to one byte.
        MeshService.getInstance().sceneRecallAuto(MeshService.broadcast_addr, 0x8000FFFF.toInt(), sceneId.toByte(), transitionTime, 0, ackType)
    }

    fun addScene(sceneId: Int, dev: IControl, ackType: Byte, delayTime: Int, transitionTime: Int) {
        // GroupBean goes to the group form and MGDeviceBean to the device form; any other IControl
        // adds nothing.
        if (dev is GroupBean) {
            addGroupScene(sceneId, dev, ackType, delayTime, transitionTime)
        } else if (dev is MGDeviceBean) {
            addDevScene(sceneId, dev, ackType, delayTime, transitionTime)
        }
    }

    fun addDevScene(sceneId: Int, dev: MGDeviceBean, ackType: Byte, delayTime: Int, transitionTime: Int) {
        // Times arrive in milliseconds and are sent in units of 100 ms by integer division, e.g.
        // transitionTime 1500 becomes 15 and delayTime 250 becomes 2.
        if (dev.deviceType == DeviceType.triadPanel) {
            // Triad panels store a parameter block with the scene: the one recorded by
            // TriadPanelUtil when present, otherwise one built from the device's current status.
            var status = TriadPanelUtil.INSTANCE.getDeviceStatus(dev.address).recordParameter
            if (status == null) status = TriadPanelUtil.INSTANCE.getStatusParameter(dev)
            MeshService.getInstance().sceneAddWithParameter(dev.vAddr, dev.loopIndex, sceneId.toByte(), 0x8000, status, transitionTime / 100, (delayTime / 100).toShort(), ackType)
        } else {
            MeshService.getInstance().sceneAdd(dev.vAddr, dev.loopIndex, sceneId.toByte(), transitionTime / 100, (delayTime / 100).toShort(), ackType)
        }
    }

    fun addGroupScene(sceneId: Int, group: GroupBean, ackType: Byte, delayTime: Int, transitionTime: Int) {
        // Same 100 ms scaling as addDevScene, addressed to the group id as one byte.
        MeshService.getInstance().sceneAddGroup(group.groupId.toByte(), sceneId.toByte(), transitionTime / 100, (delayTime / 100).toShort(), ackType)
    }

    fun delScene(sceneId: Int, ackType: Byte) {
        // Broadcast delete with loop 0xffffffff as an Int, which is -1; delScene(sceneId) uses ack
        // type 1.
        MeshService.getInstance().sceneDel(MeshService.broadcast_addr, 0xffffffff.toInt(), sceneId.toByte(), ackType)
    }

    fun delScene(sceneId: Int) {
        delScene(sceneId, 1)
    }

    /**
     * 发送面板的动作灯光等级
     * @param sleep bg灯最大等级
     * @param wakeUp 跟随灯最大等级
     */
    fun sendPanelLevel(device: MGDeviceBean, sleep: Int, wakeUp: Int) {
        // Both levels are cut to Shorts and passed to VendorInsona, sleep first and wakeUp second.
        VendorInsona.getInstance().setBgLevel(device.vAddr, sleep.toShort(), wakeUp.toShort())
    }

    /**
     * 发送面板动作时长
     */
    fun sendPanelTimer(device: MGDeviceBean, timer: Int) {
        VendorInsona.getInstance().setMotionDuration(device.vAddr, timer.toShort())
    }

    /**
     * 绑定面板的按钮为高级场景
     * @param btn 面板第几个按钮
     */
    fun sendPanelBtnFunAdvancedScene(panelDev: MGDeviceBean, btn: Int) {
        // Seven-byte parameter block with 0xff first and zeros after it; the button is bound with
        // target type 1, function code 0x13 and flag false.
        val parameters = ByteArray(7)
        parameters[0] = 0xff.toByte()
        VendorInsona.getInstance().configInsonaSw(panelDev.vAddr, 1.toByte(), parameters, btn.toByte(), 0x13.toByte(), false, 0, 0)
    }

    /**
     * 绑定面板的按钮为场景
     * @param btn 面板第几个按钮
     */
    fun sendPanelBtnFunScene(panelDev: MGDeviceBean, btn: Int, sceneId: Int) {
        val parameters = ByteArray(7)
        parameters[0] = 0xff.toByte()
        val type: Byte
        // The function code depends on autoAble, so the binding changes if sensors are added or
        // removed before it is sent.
        if (autoAble) type = 20 else type = 6
        // The scene id goes into the slot that sendPanelBtnFuncGroup uses for para, with delay 0.
        VendorInsona.getInstance().configInsonaSw(panelDev.vAddr, 1.toByte(), parameters, btn.toByte(), type, false, sceneId, 0)
    }

    /**
     * 绑定面板按钮的群组
     * btn 按钮编号
     * groupId 群组地址
     * func 按钮操作
     * para 参数
     * delay 延时
     */
    fun sendPanelBtnFuncGroup(panelDev: MGDeviceBean, btn: Int, groupId: Int, func: Int, para: Int, delay: Int) {
        // The 7-byte target holds 1 and the group id as one byte, the rest 0, and is sent with
        // target type 1 and flag true; device targets use target type 0.
        val bytes = ByteArray(7)
        bytes[0] = 0x01
        bytes[1] = groupId.toByte()
        VendorInsona.getInstance().configInsonaSw(panelDev.vAddr, 1.toByte(), bytes, btn.toByte(), func.toByte(), true, para, delay)
    }


    /**
     * 指定面板按钮控制某个设备
     * dev 界面所选择的设备
     * btn 面板的第几个按钮
     * oc 按钮操作，窗帘设备会转换为窗帘指令
     */
    fun sendPanelBtnFuncDev(panelDev: MGDeviceBean, btn: Int, dev: MGDeviceBean, oc: Int, para: Int, delay: Int) {
        val bytes = ByteArray(7)
        // The first six bytes come from the device address through Util.hexStringToBytesInv; the
        // conversion must yield at least six bytes or arraycopy throws.
        System.arraycopy(Util.hexStringToBytesInv(dev.address), 0, bytes, 0, 6)
        // Byte 6 selects loops: a LoopBean sets only its own bit, e.g. loopIndex 2 gives 0x04,
        // while other devices use 0xff; only indexes 0 to 7 fit in the byte.
        bytes[6] = (if (dev is LoopBean) 1 shl dev.loopIndex else 0xff).toByte()

        var funcTmp = oc.toByte()
        // For curtains the operations 1, 2 and 3 become 0x0e, 0x0f and 0x10; other values and
        // other device types send oc unchanged as one byte.
        if (dev.productAttr.deviceType == DeviceType.curtain) {
            when (oc) {
                1 -> {
                    funcTmp = 0x0e.toByte()
                }
                2 -> {
                    funcTmp = 0x0f.toByte()
                }
                3 -> {
                    funcTmp = 0x10.toByte()
                }
            }
        }
        VendorInsona.getInstance().configInsonaSw(panelDev.vAddr, 0.toByte(), bytes, btn.toByte(), funcTmp, true, para, delay)
    }


    /**
     * 转换目标设备的产品ID
     * targetPID 要修改后的产品id
     */
    fun converterPID(dev: MGDeviceBean, targetPID: Int) {
        // Three-byte payload: 0x1e followed by the target product id written as a Short by
        // Util.short2byte at offset 1, sent as vendor opcode 0x05 to loop 0; only the low 16 bits
        // of the id are kept.
        val bytes = ByteArray(3)
        bytes[0] = 0x1e
        Util.short2byte(targetPID.toShort(), bytes, 1)
        MeshService.getInstance().vendorSend(dev.vAddr, 0, 0x05, bytes)
    }

    /**
     * 清除面板按钮功能
     */
    fun clearPanelBtnFunc(panelDev: MGDeviceBean, btn: Int) {
        // Sends a 7-byte target filled from the zero hex string, with target type 0, function
        // 0x0e, flag true and parameter 0x1999; clearBtnSetting sends the same with a function
        // code chosen by the caller.
        val zeroBytes = ByteArray(7)
        System.arraycopy(Util.hexStringToBytesInv("00000000000000"), 0, zeroBytes, 0, 6)
        VendorInsona.getInstance().configInsonaSw(panelDev.vAddr, 0.toByte(), zeroBytes, btn.toByte(), 0x0e.toByte(), true, 0x1999, 0)
    }

    /**
     * 设置传感器控制场景目标
     */
    fun sensorMotionSceneSet(sensorDev: MGDeviceBean, sensorSetInfo: SensorInfoBean, targetInfo: SensorSceneSetBean) {
        // controlType is a bit set: activity adds 1, follow adds 2 and sleep adds 4, so activity
        // with sleep gives 5 and all three give 7.
        var controlType = 0
        if (sensorSetInfo.isActiveEnable) {//活动
            controlType = controlType.plus(0b00000001)
        }

        if (sensorSetInfo.isFallowEnable) {//跟随
            controlType = controlType.plus(0b00000010)
        }

        if (sensorSetInfo.isSleepEnable) {//休眠
            controlType = controlType.plus(0b00000100)
        }

        // Each step uses its scene id, else its advanced entry's gatewayId, else 0xffff, which as
        // a Short becomes -1.
        val functionParas1 = (targetInfo.stepScene1?.sceneId ?: targetInfo.stepAdvance1?.gatewayId ?: 0xffff).toShort()
        val functionParas2 = (targetInfo.stepScene2?.sceneId ?: targetInfo.stepAdvance2?.gatewayId ?: 0xffff).toShort()
        //网络内发送消息
        MeshService.getInstance().sensorMotionStepSettingSet(sensorDev.vAddr, sensorDev.loopIndex, controlType.toByte(), targetInfo.stepTime.toShort(),
            functionParas1, functionParas2,
            0, 0, 0, 0, 0, 0, 2.toByte())
    }

    fun sensorMotionSet(sensorDev: MGDeviceBean, sensorSetInfo: SensorInfoBean, targetInfo: SensorTargetSetBean) {
        // Programs the target's step behaviour, then registers the target on the sensor, then adds
        // the sensor to the target's activity limit with the configured time window; the device
        // branch addresses one device loop and the group or room branch a group id.
        val controlTarget = targetInfo.controlTarget

        // Both parameters start from stepLevel1; function 4 replaces the first with stepCtl1,
        // function 5 replaces both with hue and saturation, and any other function keeps
        // stepLevel1 twice.
        var functionParas1 = targetInfo.stepLevel1.toShort()
        var functionParas2 = targetInfo.stepLevel1.toShort()

        if (targetInfo.functionId == 4) {//色温
            functionParas1 = targetInfo.stepCtl1.toShort()
        } else if (targetInfo.functionId == 5) {//色彩
            functionParas1 = targetInfo.hue.toShort()
            functionParas2 = targetInfo.saturation.toShort()
        }

        // This one 7-byte buffer is filled by whichever branch runs: the address plus a loop mask
        // for a device, or 1 and the group id for a group or room.
        val bytes = ByteArray(7)

        if (controlTarget is MGDeviceBean) {
            //设置.target 1 = Realtek  2 = LightSource 3 = Unit
            MeshService.getInstance().sensorMotionStepSettingSet(
                controlTarget.vAddr, controlTarget.loopIndex, if (sensorSetInfo.isEnable) 1.toByte() else 0.toByte(),
                targetInfo.stepTime1.toShort(),

                //step1
                targetInfo.functionId.toShort(), targetInfo.stepLevel1.toShort(), functionParas1, functionParas2,

                //step2
                targetInfo.stepTime2.toShort(), targetInfo.stepLevel2.toShort(), targetInfo.stepLevel3.toShort(),

                //step3
                targetInfo.offDuration.toShort(),

                2.toByte()
            )

            //发送网络内设备
            MeshService.getInstance().clientControlTargetSet(sensorDev.vAddr, sensorDev.loopIndex, 1.toByte(),
                bytes.also { System.arraycopy(Util.hexStringToBytesInv(controlTarget.address), 0, it, 0, 6) }
                    .apply {
                        //是否为单个设置loop 或全部设置
                        val loop = controlTarget.loopIndex
                        set(6, if (loop == 0x8000FFFF.toInt()) 0xFF.toByte() else (1 shl loop).toByte())
                    }, 2.toByte())

            //设置活动传感器活动日志设备
            MeshService.getInstance().sensorMotionActiveLimitAdd(controlTarget.vAddr, 0x8000FFFF.toInt(),
                0, 0, Util.hexStringToBytesInv(sensorDev.address),
                sensorSetInfo.startHour,
                sensorSetInfo.startMinute,
                sensorSetInfo.endHour,
                sensorSetInfo.endMinute,
                2.toByte())

        } else if (controlTarget is GroupBean || controlTarget is RoomBean) {
            //1 相当于Realtek 2 相当于LightSource 3 单品不支持
            val toAddr = if (controlTarget is GroupBean) controlTarget.groupId else if (controlTarget is RoomBean) controlTarget.groupId else 0
            // A RoomBean is addressed by its groupId just like a GroupBean, cut to one byte.
            MeshService.getInstance().sensorMotionStepSettingSetGroup(
                toAddr.toByte(), if (sensorSetInfo.isEnable) 1.toByte() else 0.toByte(),
                targetInfo.stepTime1.toShort(),

                //step1
                targetInfo.functionId.toShort(), targetInfo.stepLevel1.toShort(), functionParas1, functionParas2,

                //step2
                targetInfo.stepTime2.toShort(), targetInfo.stepLevel2.toShort(), targetInfo.stepLevel3.toShort(),

                //step3
                targetInfo.offDuration.toShort(),

                2.toByte()
            )

            //设置传感器联动对象
            MeshService.getInstance().clientControlTargetSet(sensorDev.vAddr, sensorDev.loopIndex, 2.toByte(),
                bytes.also {
                    it[0] = 1.toByte()//固定填1
                    it[1] = toAddr.toByte()
                }, 2.toByte())

            //设置活动传感器活动日志信息
            MeshService.getInstance().sensorMotionActiveLimitAddGroup(toAddr.toByte(), 0,
                0, Util.hexStringToBytesInv(sensorDev.address),
                sensorSetInfo.startHour,
                sensorSetInfo.startMinute,
                sensorSetInfo.endHour,
                sensorSetInfo.endMinute,
                2.toByte())
        }
    }

    fun sensorBaseSet(sensorDev: MGDeviceBean, sensorSetInfo: SensorInfoBean) {
        // The sensor is switched on or off to match isEnable with ack type 2 before its channel 1
        // sensitivity setting is sent.
        onOffSet(sensorDev, sensorSetInfo.isEnable, 2)
        MeshService.getInstance().sensorSettingSet(sensorDev.vAddr,
            sensorDev.loopIndex, //无需指定
            1.toByte(), //感应器通道
            true, //无需指定
            sensorSetInfo.sensitive.toShort(), //无需指定
            2.toByte())
    }

    fun delSensorTarget(sensorDev: MGDeviceBean, targetControl: IControl) {
        // For groups the removal is addressed by deviceGroupId, for devices by vAddr and loop; the
        // sensor is identified by its converted address in both cases.
        if (targetControl is GroupBean) {
            MeshService.getInstance().sensorMotionActiveLimitDelGroup(
                targetControl.deviceGroupId.toByte(),
                Util.hexStringToBytesInv(sensorDev.address), 0, 2.toByte())
        } else if (targetControl is MGDeviceBean) {
            MeshService.getInstance().sensorMotionActiveLimitDel(targetControl.vAddr, targetControl.loopIndex,
                Util.hexStringToBytesInv(sensorDev.address), 0, 2.toByte())
        }
    }

    /**
     * 获取传感器数据
     */
    fun sensorConfigGet(sensorDev: MGDeviceBean) {
        // Requests data from sensor channel 1; nothing is returned here.
        MeshService.getInstance().sensorDataGet(sensorDev.vAddr, sensorDev.loopIndex, 1.toByte())
    }

    fun sensorTargetConfigGet(targetControl: IControl) {
        if (targetControl is MGDeviceBean) {
        }
    }

    /**
     * Sends the camera-calibration default setting to a device: data {0} restores the defaults
     * (the calibration is cleared), {1} starts a new calibration. Vendor message 0x05 with
     * sub-command 0x30 followed by data.
     */
    fun l2DefaultSet(node: BaseNode, data: ByteArray) {
        if (node !is IControlDevice) return
        val vAddr = node.vAddr ?: return
        MeshService.getInstance().vendorSend(vAddr, node.loopIndex, 0x05, byteArrayOf(0x30) + data)
    }

    /**
     * 设置传感器指示灯开关
     */
    fun setSensorIndicatorLightEnable(vaddr: ByteArray, enable: Boolean) {
        /**
         * 1 (byte): opCode:0x29
         * 2 (byte): 0x0:关闭指示灯 0x01:开启指示灯
         */
        val bytes = byteArrayOf(0x29.toByte(), if (enable) 0x01 else 0x00)
        MeshService.getInstance().vendorSend(vaddr, 0, 5, bytes)
    }

    /**
     * 获取传感器设备指示灯状态
     */
    fun sensorIndicatorLightStatus(sensorDev: MGDeviceBean) {
        // Sends the one-byte query 0x28 as vendor opcode 5 to loop 0;
        // setSensorIndicatorLightEnable uses 0x29 on the same opcode.
        val bytes = byteArrayOf(0x28.toByte())
        MeshService.getInstance().vendorSend(sensorDev.vAddr, 0, 5, bytes)
    }

    fun getDeviceBean(srcType: Byte, addr: ByteArray): DeviceBean? {
        // srcType 1 looks the address up as a virtual address, any other value as a MAC address.
        return if (srcType.toInt() == 1) {
            MeshService.getInstance().API_get_device_by_vaddr(addr)
        } else {
            MeshService.getInstance().API_get_device_by_mac(addr)
        }
    }

    /**
     * 清除面板按键的功能
     */
    fun clearBtnSetting(panelDev: MGDeviceBean, btn: Int, type: Int) {
        // Same as clearPanelBtnFunc except that the caller supplies the function code and the
        // target is a literal zero array.
        val zeroBytes = byteArrayOf(0, 0, 0, 0, 0, 0, 0)
        VendorInsona.getInstance().configInsonaSw(panelDev.vAddr, 0.toByte(), zeroBytes, btn.toByte(), type.toByte(), true, 0x1999, 0)
    }

    /**
     * 发送数据至三合一面板
     */
    fun sendPanel3Or1(byteArray: ByteArray, device: MGDeviceBean?) {
        LogUtils.e("三合一面板指令：${byteArray.toHexString()}")
        // Returns without sending when the device or its vAddr is null; the bytes go to loop 0
        // under ComfortConst.VENDOROP_TC.
        MeshService.getInstance().vendorSend(device?.vAddr ?: return, 0, ComfortConst.VENDOROP_TC, byteArray)
    }

    /**
     * 写入文本
     * @param fileName 文件名 text.txt
     * @param append 是否追加模式

     */
    fun writeLog(fileName: String, content: String, append: Boolean) {
        // Files go to a Log folder under getDiskCachePath, which prefers the external cache; the
        // folder is created when missing.
        val logPath = getDiskCachePath(BaseApplication.getInstance().baseContext) + "/Log/"
        LogUtils.e("writeLog>>${logPath}")
        try {
            // 创建目录
            val dir = File(logPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // 文件写入器
            FileWriter(logPath + fileName, append).use { writer ->
                writer.write(content)
                // 冲洗缓冲区
                writer.flush()
            }
        } catch (e: IOException) {
            // IOExceptions are printed and dropped, so callers such as onConnectComplete never see
            // a failed write; other exception types still propagate.
            e.printStackTrace()
        }
    }

    fun getDiskCachePath(context: Context): String? {
        // The external cache is used when storage is mounted or not removable, otherwise the
        // internal cache; externalCacheDir can be null, and then this returns null.
        val cachePath: String? = if ((Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() || !Environment.isExternalStorageRemovable())) {
            context.externalCacheDir?.path
        } else {
            context.cacheDir.path
        }
        return cachePath
    }

    /**
     * 从网络内获取所有群组ID
     */
    fun getAllGroupIdFromMesh(): MutableList<Int> {
        // Returns an empty list when no group-name store exists for the current mesh's hex id.
        val groups = mutableListOf<Int>()
        MeshService.getInstance().groupNameManagementGet(this.getMeshIdHex())?.groupList?.forEach {
            groups.add(it.groupId)
        }
        return groups
    }

    /**
     * 修改所有Loop的内部动作时间
     */
    fun changeAllTime(time: Int) {
        // Sends the default transition time to group id 0 with ack type 0.
        MeshService.getInstance().lightDefaultTransitionTimeSetGroup(0, time, 0)
    }

    /**
     * 发送RGBW设备循环
     */
    fun sentRGBLoop(targetVaddr: ByteArray, start: Int, model: Int, time: Short) {
        // Five-byte payload: 0x12, start, model, then time written by Util.short2byte at offsets 3
        // and 4; start and model keep only their low 8 bits.
        val bytes = ByteArray(5)
        bytes[0] = 0x12.toByte()
        bytes[1] = start.toByte()
        bytes[2] = model.toByte()
        Util.short2byte(time, bytes, 3)
        MeshService.getInstance().vendorSend(targetVaddr, 0, 0x05, bytes)
    }

    /**
     * 发送RGBW设备循环(群组)
     */
    fun sentRGBLoopByGroup(groupId: Int, start: Int, model: Int, time: Short) {
        // Same payload as sentRGBLoop, sent through vendorSendGroup to the group id cut to one
        // byte.
        val bytes = ByteArray(5)
        bytes[0] = 0x12.toByte()
        bytes[1] = start.toByte()
        bytes[2] = model.toByte()
        Util.short2byte(time, bytes, 3)
        MeshService.getInstance().vendorSendGroup(groupId.toByte(), 0x05, bytes)
    }

    /**
     * 设置网关IP方式
     */
    fun gatewaySetIpModel(gateway: MGDeviceBean, model: Int, ipModel: Int, ip: String?, netAddr: String?, mask: String?) {
        // When ipModel is 1, the static call receives every dotted part of ip, netAddr and mask as
        // one byte in that order, so three full addresses give 12 bytes and "255" becomes 0xff; a
        // null string adds nothing and a non-numeric part throws NumberFormatException. Any other
        // ipModel requests DHCP.
        if (ipModel == 1) {
            val list = arrayListOf<Byte>()
            ip?.split(".")?.forEach {
                list.add(it.toInt().toByte())
            }
            netAddr?.split(".")?.forEach {
                list.add(it.toInt().toByte())
            }
            mask?.split(".")?.forEach {
                list.add(it.toInt().toByte())
            }
            MeshService.getInstance().setIpStatic(gateway.vAddr, list.toByteArray(), model.toByte())
        } else {
            MeshService.getInstance().setIpDHCP(gateway.vAddr, model.toByte())
            Log.e("Gateway: ", "网关地址:${gateway.vAddr}  连接方式:${model.toByte()}")
        }
    }

    /**
     * 设置网关为离线
     */
    fun setGatewayOfflineMode(gateway: MGDeviceBean) {
        LogUtils.e("setGatewayOfflineMode:${gateway.vAddr}")
        // Vendor opcode 5 with the single byte 0x35, addressed by unitIndex rather than loopIndex.
        MeshService.getInstance().vendorSend(gateway.vAddr, gateway.unitIndex, 5, byteArrayOf(0x35.toByte()))
    }

    /**
     * 设置网关WiFi信息
     */
    fun gatewaySetWifiInfo(gateway: MGDeviceBean, wifi: String?, pwd: String?) {
        Log.e("Gateway: ", "网关地址:${gateway.vAddr}  wifi:${wifi}")
        // Returns without sending when either the SSID or the password is null; empty strings are
        // still sent.
        if (wifi == null || pwd == null) return
        val bytes = DeviceUtil.toWifiSSIDData(wifi, pwd)
        // The payload is built by DeviceUtil.toWifiSSIDData and addressed with loopIndex2Service
        // under opcode 0x000C.
        MeshService.getInstance().vendorSend(gateway.vAddr, gateway.loopIndex2Service, 0x000C, bytes)
    }

    /**
     * 获取网关IP信息
     */
    fun gatewayGetIpInfo(gateway: MGDeviceBean) {
        MeshService.getInstance().getIpInfo(gateway.vAddr)
    }

    /**
     * 获取网关自定义IP信息
     */
    fun gatewayGetIpSetting(gateway: MGDeviceBean) {
        MeshService.getInstance().getIpSetting(gateway.vAddr)
    }

    /**
     * 连接wifi时返回的ping jobId
     */
    fun getPingNetCmd(): ByteArray {
        // A new two-byte array 0x01, 0x02 on each call, so callers may change it freely.
        return byteArrayOf(0x01.toByte(), 0x02.toByte())
    }

    /**
     * 获取连接wifi返回状态
     */
    fun getNetCmd(data: ByteArray): ByteArray {
        // Rebuilds a frame as 0x01, an opcode, then payload bytes. When data[5] read unsigned is
        // 20, the opcode is 1 and bytes from index 6 on are copied except index 12; otherwise the
        // opcode is 0 and bytes from index 1 on are copied except index 5. data needs at least 6
        // bytes or data[5] throws.
        var opcode = 0
        var findCmd = byteArrayOf()
        if (data[5].toIntU() == 20) {
            opcode = 1
            for (index in 6 until data.size) {
                if (index != 12)
                    findCmd += data[index]
            }
        } else {
            // Example: a 10-byte frame with data[5] = 7 keeps indexes 1 to 4 and 6 to 9, eight
            // bytes, so the result is 10 bytes long.
            for (index in 1 until data.size) {
                if (index != 5)
                    findCmd += data[index]
            }
        }
        Log.e("Net_Back", "opcode: $opcode  cmdHex=${findCmd.toHexString()}  data[5]=${data[5].toIntU()}")
        val cmd = arrayListOf<Byte>()
        cmd.add(0x01)
        cmd.add(opcode.toByte())
        cmd.addAll(findCmd.toTypedArray())
        return cmd.toByteArray()
    }

    /**
     * 获取Mesh发送数据
     * 8: sendNodeID srcAddress(源地址)
     * 9: vObjectAddress
     */
    fun getMeshCmd(data: ByteArray): ByteArray {
        // data[7] read unsigned selects the case and everything from index 8 on is the payload, so
        // data needs at least 8 bytes; opcode 1 and any unlisted opcode return an empty array.
        var cmd = byteArrayOf()
        val findCmd = ByteArray(data.size - 8)
        System.arraycopy(data, 8, findCmd, 0, data.size - 8)
        val opCode = data[7].toIntU()
        LogUtils.e("Mesh opCode: $opCode")
        when (opCode) {
            0 -> {
                // Opcode 0 puts 0x03, four 0xff bytes and 0x20 before the payload.
                cmd = byteArrayOf(0x03, ((-1).toByte()), ((-1).toByte()), ((-1).toByte()), ((-1).toByte()), 0x20.toByte())
                cmd += findCmd
            }
            1 -> { // 监听网内设备数量变更
                // The payload is read by toUInt16L; when it differs from MeshService.device_num
                // the library list is cleared, the new count stored and isPing set, so the next
                // onMeshDeviceChange does not retake its snapshot from the cleared list.
                val deviceNum = findCmd.toUInt16L()
                LogUtils.e("getMeshCmd==>>> MeshStatusMeshListChanged--网内数量发送改变-isPint=${isPing()}--${deviceNum.minus(1)} data=${data.toHexString()}")
                if (MeshService.device_num != deviceNum) {
                    MeshService.getInstance().API_get_list().clear()
                    MeshService.device_num = deviceNum
                    setIsPing(true)
                }
            }
            2 -> { // 局部刷新, 需要手动添加一个字节
                // Opcode 2 starts with 0x03 and copies the payload, inserting 0x20 before its
                // fifth byte: payload a b c d e gives 03 a b c d 20 e, and a payload of four bytes
                // or fewer gets no 0x20.
                cmd = byteArrayOf(0x03)
                var addIndex = 0
                findCmd.forEachIndexed { index, byte ->
                    if (addIndex++ == 4) cmd += 0x20.toByte()
                    cmd += byte
                }
            }
            3 -> {
                // Opcode 3 uses the prefix 0x03, four 0xff bytes and 0x14, then the payload with
                // 0x20 inserted before its seventh byte, e.g. payload p0 to p6 becomes prefix, p0
                // to p5, 0x20, p6.
                cmd = byteArrayOf(0x03, ((-1).toByte()), ((-1).toByte()), ((-1).toByte()), ((-1).toByte()), 0x14.toByte())
                var addIndex = 0
                findCmd.forEachIndexed { index, byte ->
                    if (addIndex++ == 6) cmd += 0x20.toByte()
                    cmd += byte
                }
            }
        }
        LogUtils.e("Mesh Cmd: ${cmd.toHexString()}")
        return cmd
    }

    /**
     * 测试一个群组 内两个传感器指示
     */
    fun testDoubleSensorMotionSet(style: Int, sensorDev: MGDeviceBean) {
        // Sends fixed values to group 103 in the same three steps as the group branch of
        // sensorMotionSet: step settings, control target type 2 with bytes 1 and 103, then the
        // activity limit for this sensor with an all-zero time window.
        val selectGroups = arrayListOf<Int>(101, 102, 103)
        val bytes = ByteArray(7)
        bytes[0] = 1.toByte()
        bytes[1] = 103.toByte()
        MeshService.getInstance().sensorMotionStepSettingSetGroup(103.toByte(), 1.toByte(), 1.toShort(), 4.toShort(), 0x7ED3.toShort(), 0x7ED3.toShort(), 0, 1.toShort(), 0x30B3.toShort(), 0, 1.toShort(), 2.toByte())
        MeshService.getInstance().clientControlTargetSetGroup(103.toByte(), 2.toByte(), bytes, 2.toByte())
        MeshService.getInstance().sensorMotionActiveLimitAddGroup(103.toByte(), 0, 0, Util.hexStringToBytesInv(sensorDev.address), 0, 0, 0, 0, 2.toByte())
    }

    /**
     * 获取网络内场景ID
     */
    @Deprecated("方法已失效，请勿调用")
    fun getAllSceneIdFromMesh() {
    }
}

/**
 * Used by exitAllDevice to pass a virtual address to API_delete_device as an Int through
 * BleUtil.byte2int.
 */
private fun ByteArray.byteToInt() = BleUtil.byte2int(this)
