/*
 * Ties the Android activity lifecycle to the mesh library and to the MQTT gateway link, then turns
 * their events into connection state, a timeout timer and an error dialog. onStart or a subclass
 * asks for Bluetooth permissions, turns Bluetooth on and binds MeshService once per process.
 * onServiceConnected and onResume then register meshCallback, which forwards every library
 * callback to an overridable method of the same name here. onMeshStatusChanged and the MQTT
 * listener methods update MeshUtil's connect and ping flags. They also start or cancel the single
 * timer in mConnectDisposable, and they end in onConnectComplete or onConnectFailure. Subclasses
 * steer this through the open hook methods rather than by replacing the flow.
 */
package com.calbenor.ble.mgsmart.base

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.util.Log

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.ConnectMode
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean
import com.calbenor.ble.mgsmart.entity.bus.BusBean
import com.calbenor.ble.mgsmart.entity.bus.RxBus
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.GPSUtil
import com.calbenor.ble.mgsmart.utils.MyPermissionUtils
import com.calbenor.ble.mgsmart.utils.MySPUtils
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil
import com.calbenor.ble.mgsmart.utils.mqtt.MqttClientUtils
import com.calbenor.ble.mgsmart.utils.vendor.VendorJ2
import com.calbenor.ble.mgsmart.utils.vendor.VendorTuya
import com.ralrirex.connectedmesh.lib.MeshCallback
import com.ralrirex.connectedmesh.lib.MeshFunc
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.DeviceBean
import com.ralrirex.connectedmesh.lib.util.Util
import com.brivirix.device.mg.serialport.utils.toHexString

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Subclasses get three roles at once: the mesh library's callbacks through MeshCallBackListener,
 * triad panel status from TriadPanelUtil, and gateway events from MqttClientUtils. Every callback
 * has a base body that only logs or runs shared connection logic, so a subclass overrides only the
 * events it cares about.
 */
abstract class BaseBleActivity<V : BaseView, P : BasePresenter<V>> : BaseActivity<V, P>(),
    MeshCallBackListener, TriadPanelUtil.ITriadPanelStatusListener, MqttClientUtils.IMQTTListener {
    /**
     * Request code passed to startActivityForResult for the system enable-Bluetooth dialog;
     * onActivityResult acts only on results that carry this code.
     */
    private val REQUEST_BLE = 1
    /**
     * Set to true by onBleOn and never cleared in this class.
     */
    protected var bluetoothIsOpen = false
    protected var bleOptimizing = false

    /**
     * True once Bluetooth permissions are known to be granted. onStart refreshes it from
     * MyPermissionUtils, and the permission requests and onBleOn set it too. registerMeshCallBack
     * needs it in BleMesh mode before it will register the library callback.
     */
    protected var hasPermission = false

    companion object {
        /**
         * Tag passed to LogUtils by most callback logs, so each line in the log starts with the
         * class marker followed by a numbered callback name.
         */
        const val TAG = "BaseBleActivity == >>"
        const val ENABLE_FOREGROUND = false
    }

    /**
     * Callback from the latest openBluetooth call, kept so that onActivityResult can report
     * success after the system dialog. It is lateinit, so onActivityResult checks isInitialized
     * before invoking it.
     */
    private lateinit var mOpenBleCallback: (Boolean) -> Unit
    /**
     * The one pending connect-timeout timer. Each new timer disposes the old one first, and
     * onConnectComplete, mesh init success and onDestroy dispose it as well. A stale timeout
     * therefore cannot fire after a newer stage has begun.
     */
    private var mConnectDisposable: Disposable? = null
    /**
     * Created lazily in onConnectFailure and then reused, so repeated failures show the same
     * dialog instead of stacking new ones.
     */
    protected var connectErrorDialog: HintDialog? = null
    /**
     * Runs once Bluetooth is known to be on, either directly in openBluetooth or after the user
     * accepts the system dialog. It sets the permission and Bluetooth flags and sets the library's
     * file log level to 0. Subclasses that override it should call super so these flags stay set.
     */
    protected open fun onBleOn() {
        hasPermission = true
        bluetoothIsOpen = true
        MeshService.set_filelog_level(0)
    }

    /**
     * Registration happens in onResume, so whichever subclass comes back to the foreground sets
     * itself as the listener again.
     */
    override fun onResume() {
        super.onResume()
        // Registration is gated on MySPUtils.isLookProtocol(). When it returns false, this
        // activity registers none of the three listeners on resume.
        if (MySPUtils.isLookProtocol()) {
            registerMeshCallBack()
        }
    }

    /**
     * Sets this activity as the triad panel and MQTT listener every time. The mesh library
     * callback is registered only when MeshService already has an instance and either permissions
     * are granted or the connect mode is NetWord. If the service is not up yet, bindMeshService's
     * onServiceConnected calls this method again later.
     */
    protected open fun registerMeshCallBack() {
        TriadPanelUtil.INSTANCE.setNotifyListener(this)
        MqttClientUtils.getInstance().setListener(this)
        // In NetWord mode the library callback is registered even without Bluetooth permission,
        // because the mesh traffic then arrives through the gateway instead of the local radio.
        if (MeshService.getInstance() != null && (hasPermission || MeshUtil.connectMode === ConnectMode.NetWord)) {
            LogUtils.e("注册回调 registerMeshCallBack")
            MeshService.getInstance().API_register_mesh_callback(meshCallback)
        } else {
            LogUtils.e("无法注册回调 hasPermission=" + hasPermission + " MeshService=" + if (MeshService.getInstance() == null) false else true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Permissions may have changed while the activity was stopped, so the flag is read fresh
        // on every start before deciding whether to ask again.
        hasPermission = MyPermissionUtils.hasPermissions()
        // Subclasses can return false from needRequestPermission to skip this step. Even when it
        // returns true, a request is made only in BleMesh mode, and the result simply overwrites
        // hasPermission.
        if (needRequestPermission()) {
            if (MeshUtil.connectMode === ConnectMode.BleMesh) {
                Log.e("BaseOnStart", "请求权限")
                requestBlePermission(true) { hasPermission = it }
            }
        }
    }

    /**
     * Chains three steps and reports one Boolean: permission, then Bluetooth on, then, if
     * needOpenGPS is set, location services on. Any step that fails or is declined reports false.
     * Binding MeshService happens right after permission is granted and only if no bind has been
     * made in this process yet.
     */
    fun requestBlePermission(needOpenGPS: Boolean, callback: (Boolean) -> Unit) {
        MyPermissionUtils.requestBluetoothPermissions {
            if (it) {
                hasPermission = true
                // BaseApplication.isBindServer is process-wide, so only the first permission grant
                // in the app binds the service, whichever activity it happens in.
                if (!BaseApplication.isBindServer) {
                    bindMeshService()
                }
                // Relies on openBluetooth storing this lambda. If Bluetooth is off, the lambda
                // runs later from onActivityResult, and only if the user accepts; a refusal calls
                // onBleOpenRefuse and never calls this lambda.
                openBluetooth { bleState ->
                    if (bleState) {
                        if (needOpenGPS) {
                            // GPS is checked only after Bluetooth is on. For example, with
                            // permission granted, Bluetooth on and GPS off, the caller hears
                            // nothing until the user taps one of the dialog buttons.
                            if (GPSUtil.isOPen(this@BaseBleActivity)) {
                                callback.invoke(true)
                            } else {
                                // The dialog is shown on ActivityUtils' top activity rather than
                                // on this, so it still appears when the request was started from
                                // an activity that is no longer in front.
                                HintDialog(ActivityUtils.getTopActivity())
                                    .setMessage("请先开启位置（GPS)信息,以便搜索附近的智能设备")
                                    .setLeftBtnText("取消").setRightBtnText("好的").setSureCallback {
                                        // Both buttons report false. "OK" also opens the location
                                        // settings, so the caller has to run the check again after
                                        // the user comes back.
                                        callback.invoke(false)
                                        GPSUtil.openGPS(ActivityUtils.getTopActivity())
                                    }.setCancelCallback { callback.invoke(false) }
                                    .show()
                            }
                        } else {
                            callback.invoke(true)
                        }
                    } else callback.invoke(false)
                }
            } else callback.invoke(false)
        }
    }

    /**
     * The flag is set before bindService is even called, so a second call made while binding is
     * still in progress sees true and does not bind twice. A failed bind leaves the flag set.
     */
    fun bindMeshService() {
        BaseApplication.isBindServer = true
        val serviceConnection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                LogUtils.e(">>>>>>>>>>>onServiceConnected")
                MeshService.set_filelog_level(0)
                // Covers the case where onResume ran before the service existed, when
                // registerMeshCallBack skipped the library registration because getInstance() was
                // null. This call does not check isLookProtocol.
                registerMeshCallBack()
                MeshService.test_logging = true
            }

            // Nothing is reset here: isBindServer stays true after the service disconnects, so the
            // permission paths in this class will not bind again.
            override fun onServiceDisconnected(componentName: ComponentName) {
            }
        }
        // BIND_AUTO_CREATE starts MeshService if it is not already running. The application binds,
        // as the flag is per process: the binding outlives the activity that asked for it.
        applicationContext.bindService(Intent(this, MeshService::class.java), serviceConnection, BIND_AUTO_CREATE)
    }

    /**
     * Works like requestBlePermission, but without a GPS step or a result callback. On success it
     * asks for Bluetooth before binding. On denial it calls the onRequestPermissionError hook.
     */
    protected open fun requestPermission() {
        MyPermissionUtils.requestBluetoothPermissions { b ->
            if (b) {
                hasPermission = true
                LogUtils.e("权限请求成功：$hasPermission")
                // Passes a no-op callback, so the outcome shows only through onBleOn or
                // onBleOpenRefuse. It also replaces any callback an earlier openBluetooth call had
                // stored.
                openBluetooth {}
                if (!BaseApplication.isBindServer) {
                    bindMeshService()
                }
            } else {
                onRequestPermissionError()
            }
        }
    }

    /**
     * Empty hook for subclasses to react to denied Bluetooth permissions from requestPermission.
     */
    protected open fun onRequestPermissionError() {}

    /**
     * 开启蓝牙
     */
    protected open fun openBluetooth(callback: (Boolean) -> Unit) {
        // Stored before the adapter check so that onActivityResult can find it. Each call
        // overwrites the previous one, so only the latest requester hears about a dialog result.
        mOpenBleCallback = callback
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        val adapter = bluetoothManager.adapter
        // On a device with no Bluetooth adapter, nothing happens at all: neither the callback nor
        // onBleOn runs.
        if (adapter != null) {
            if (adapter.isEnabled) {
                LogUtils.e("蓝牙 已经打开了.....")
                // On this path the callback runs before onBleOn. After the system dialog,
                // onActivityResult runs onBleOn first, so code in the callback cannot rely on the
                // onBleOn flags being set in both cases.
                callback.invoke(true)
                onBleOn()
            } else {
                LogUtils.e("蓝牙还未打开，正在请求开启蓝牙...")
                // Control returns here right away; the answer arrives later in onActivityResult
                // under REQUEST_BLE.
                requestOpenBluetooth()
            }
        }
    }

    /**
     * 请求开启蓝牙
     */
    private fun requestOpenBluetooth() {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Uses the startActivityForResult API, so the result comes back through the
        // onActivityResult override in this class.
        startActivityForResult(intent, REQUEST_BLE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes fall through to super only, so subclasses can use their own codes
        // without this handler getting in the way.
        if (requestCode == REQUEST_BLE) {
            if (resultCode == RESULT_OK) {
                onBleOn()
                // The callback is called only on acceptance. When the user refuses, the stored
                // callback is never called, and onBleOpenRefuse is the only signal.
                if (this::mOpenBleCallback.isInitialized) mOpenBleCallback.invoke(true)
            } else {
                onBleOpenRefuse()
            }
        }
    }

    /**
     * Hook that onStart reads. The base returns true, so every subclass asks for permissions on
     * start in BleMesh mode unless it overrides this.
     */
    protected open fun needRequestPermission(): Boolean {
        return true
    }

    /**
     * Empty hook called when the user refuses the system enable-Bluetooth dialog.
     */
    protected open fun onBleOpenRefuse() {}

    /**
     * 判断是否有定位权限
     */
    protected fun hasLocationPermission(): Boolean {
        return if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            true
        } else {
            false
        }
    }

    /**
     * Shared hook for device state changes. The on/off, level, CTL, HSL and scene recall callbacks
     * call it after logging, so a subclass can refresh one device from a single place.
     */
    protected open fun onDevStatusChange(srcType: Byte, addr: ByteArray?, unitIndex: Byte) {}

    /**
     * 接收到数据
     *
     * @param type           包类型
     * @param data
     * @param broadcast_flag 是否是广播信号
     */
    override fun onDataReceived(type: Byte, data: ByteArray?, broadcast_flag: Boolean) {
        // The base only logs. meshCallback forwards the raw library packet here, including its
        // broadcast flag.
        LogUtils.e(TAG, "1、onDataReceived")
    }

    /**
     * 广播信息回调
     *
     * @param errorcode 广播错误码
     */
    override fun onAdvertiseCallback(errorcode: Int) {
        LogUtils.e(TAG, "2、onAdvertiseCallback")
    }

    /**
     * 搜索到Mesh服务的回调
     *
     * @param homeid      homeid
     * @param name        homeName
     * @param centralAddr centralAddr
     */
    override fun onHomeidFound(homeid: String?, name: String?, centralAddr: String?) {
        // Log-only in the base; a subclass overrides this to handle a home id found during a scan.
        LogUtils.e(TAG, "3、onHomeidFound  homeid=$homeid" + "   name=" + name)
    }

    /**
     * 搜索到可连接设备的回调
     *
     * @param dev  蓝牙对象
     * @param rssi 蓝牙信号强度
     */
    override fun onConnectableDeviceFound(dev: BluetoothDevice?, rssi: Int) {
        // Both parts of the log use safe calls, so a null device logs "null" instead of throwing.
        LogUtils.e(TAG, "4、onConnectableDeviceFound" + "   devMac=" + (dev?.address) + "   devName=" + (dev?.name))
    }

    /**
     * 返回搜索到可被配网设备的回调
     *
     * @param dev        蓝牙对象
     * @param rssi       蓝牙信号强度
     * @param cidPid     cid和pid
     * @param level      信号等级
     * @param apperance  外观 02+类别4bit+子类别4bit
     * @param extendData 拓展数据
     */
    override fun onDiscoverableDeviceFound(
        dev: BluetoothDevice?,
        rssi: Int,
        cidPid: Int,
        level: Int,
        apperance: Int,
        extendData: ByteArray?
    ) {
        // Extra arguments after the tag go to LogUtils as separate values. extendData is not
        // logged.
        LogUtils.e(
            TAG, "5、onDiscoverableDeviceFound",
            "dev:" + dev?.address,
            "rssi: $rssi",
            "cidPid: $cidPid",
            "level: $level",
            "apperance: $apperance"
        )
    }

    /**
     * Empty in the base, and unlike its neighbours it does not log.
     */
    override fun onHomeidDeviceFound(device: String?, rssi: Int) {}

    /**
     * 发现可执行配网的设备
     *
     * @param staticOob
     * @param inputOobSize
     * @param outputOobSize
     */
    override fun onProvisionDeviceCapbility(staticOob: Int, inputOobSize: Int, outputOobSize: Int) {
        // Log-only; the three OOB capability sizes reach the base unused.
        LogUtils.e(
            TAG,
            "7、onProvisionDeviceCapbility"
        )
    }

    /**
     * level
     *
     * @param addr
     * @param level
     */
    override fun onLogLevelGet(addr: ByteArray?, level: Byte) {
        LogUtils.e(
            TAG,
            "8、onLogLevelGet   addr=" + addr + "   level=" + level
        )
    }

    /**
     * @param addr
     * @param status
     */
    override fun onLogLevelStatus(addr: ByteArray?, status: Byte) {
        LogUtils.e(
            TAG,
            "9、onLogLevelStatus  addr=" + addr + "   status=" + status
        )
    }

    /**
     * Log-only in the base.
     */
    override fun onLogDataFinish() {
        LogUtils.e(
            TAG,
            "10、onLogDataFinish"
        )
    }

    /**
     * Mesh当前状态回调
     *
     * @param status 状态
     * @param addr   设备
     */
    override fun onMeshStatusChanged(status: Int, addr: String?) {
        // The status code and address are logged on the calling thread before anything switches to
        // the UI thread, so the log keeps the order in which the library delivered them.
        LogUtils.e(
            TAG,
            "11、onMeshStatusChanged    status=$status   addr=$addr"
        )
        // runOnUiThread runs the block at once if already on the main thread and otherwise posts
        // it. The timer, the progress UI and the dialogs below are therefore always touched on the
        // main thread.
        this@BaseBleActivity.runOnUiThread {
            // The numbers are the library's mesh status codes, told apart here only by their log
            // text. Codes 0–2 and 11 only log, and codes 10 and above 13 do nothing.
            when (status) {
                0 -> LogUtils.d("==>> mesh扫描中")
                1 -> LogUtils.d(
                        "==>> mesh连接中"
                    )
                2 -> LogUtils.d(
                        "==>> mesh 重新连接中"
                    )
                // Status 3 ("connection complete") marks the link up, but the devices still need
                // to report in. A 20 s timer starts, and a later status 8 can finish or shorten
                // it.
                3 ->                     {
                    LogUtils.d("==>> mesh 连接完成")
                    MeshUtil.getInstance().setConnectState(true)
                    startConnectTimeOut("正在初始化设备", 20L)
                }
                // Status 4 marks the link up without starting a timer, so any timer already
                // running keeps going.
                4 -> {
                    LogUtils.d(
                        "==>> mesh 连接好了"
                    )
                    MeshUtil.getInstance().setConnectState(true)
                }
                // On disconnect, the library's own device list is cleared before any reconnect is
                // attempted. A later status 8 then compares counts against an empty list, not
                // stale entries.
                5 -> {
                    MeshUtil.getInstance().setConnectState(false)
                    MeshService.getInstance().API_get_list().clear()
                    LogUtils.d(
                        "==>> mesh 连接断开 是否连接：" + MeshUtil.getInstance()
                            .needReConnect()
                    )
                    // Whether to reconnect is left to MeshUtil.needReConnect(); if it says no, the
                    // activity stays disconnected until some other path reconnects.
                    if (MeshUtil.getInstance().needReConnect()) {
                        MeshUtil.getInstance().reConnectMesh()
                    }
                }
                // Status 6 ("joined the mesh") asks MeshUtil to apply the mesh name.
                6 ->                     {
                    LogUtils.d(
                        "==>> mesh 已经加入了mesh"
                    )
                    MeshUtil.getInstance().setMeshName()
                }
                7 -> {
                    LogUtils.d(
                        "==>> mesh mesh发生改变 需要刷新设备"
                    )
                    // Subclasses can return false from meshChangeNeedPing to ignore mesh-change
                    // events, for example while they are editing the mesh themselves.
                    if (meshChangeNeedPing()) {
                        MeshUtil.getInstance().onMeshDeviceChange()
                    }
                }
                // Status 8 reports a change in the device count. In NetWord mode, while connected
                // and not pinging, the change is accepted as it is: the connection is completed
                // and the rest of the branch is skipped. After onSubscribeTopicSuccess or
                // onGatewayStatusEvent sets isPing, the counts below are checked instead.
                8 -> {
                    if (MeshUtil.connectMode === ConnectMode.NetWord
                        && !MeshUtil.getInstance().isPing()
                        && MeshUtil.getInstance().isConnect()
                    ) {
                        LogUtils.e("---设备数量发生改变 无需处理")
                        if (AccountUtils.getInstance().isDeveloper()) {
                            ToastUtils.showShort("在线模式，设备数量发生改变 无需处理")
                        }
                        onConnectComplete()
                        return@runOnUiThread
                    }
                    // listNum is the size of the library's device list and devNum is the library's
                    // reported device number; the decisions below compare the two.
                    val listNum = MeshService.getInstance().API_get_list().size
                    val devNum = MeshService.getInstance().API_get_dev_num()
                    LogUtils.e(
                        "==>>> MeshStatusMeshListChanged  API_get_list().size: " + listNum +
                                "    API_get_dev_num: " + devNum + " status: " + status + " addr: " + addr
                    )
                    // Completion depends only on MeshUtil's nodeNumEqualListNum. When it holds,
                    // ping mode ends, a mesh_connect_success event goes out on RxBus and
                    // onConnectComplete cancels the timer.
                    if (MeshUtil.getInstance().nodeNumEqualListNum) {
                        if (AccountUtils.getInstance().isDeveloper()) {
                            ToastUtils.showShort("连接完成，Ping到节点数量：$devNum")
                        }
                        MeshUtil.getInstance().setIsPing(false)
                        RxBus.get().post(BusBean(R.id.mesh_connect_success).setObj(0))
                        onConnectComplete()
                    } else if (devNum < listNum) {
                        // Worked case: with listNum 10, devNum 7 and nodeNumEqualListNum false,
                        // the running timer is replaced by a 5 s one and the progress text ends
                        // "10/7", list size first. If devNum is greater than listNum, the timer is
                        // left as it is.
                        startConnectTimeOut("正在初始化设备：$listNum/$devNum", 5L)
                    }
                    // Checked after the branches above, whichever of them ran. If MeshUtil reports
                    // init success, any timer is disposed, including a 5 s timer started a moment
                    // ago, and the progress is hidden when meshConnectLoading is on.
                    if (MeshUtil.getInstance().isMeshInitSuccess) {
                        if (mConnectDisposable != null) mConnectDisposable!!.dispose()
                        MeshUtil.getInstance().setConnectState(true)
                        if (meshConnectLoading()) hideProgress()
                    }
                }
                // Status 9 ("wrong password") only clears the connected flag; no dialog or retry
                // follows from here.
                9 -> {
                    MeshUtil.getInstance().setConnectState(false)
                    LogUtils.d("==>> mesh 密码错误")
                }
                11 -> LogUtils.d("==>> mesh Peripheral")
                // Status 12 ("connection failed") clears the state and hides progress before
                // showing the reconnect dialog through onConnectFailure.
                12 -> {
                    LogUtils.d(TAG, "==>> mesh连接失败")
                    MeshUtil.getInstance().setConnectState(false)
                    if (meshConnectLoading()) hideProgress()
                    onConnectFailure()
                }
                13 -> {
                    // Status 13 ("starting connection") sets the application's rejoin flag, which
                    // onBluetoothAdapterChanged clears for its status 13, and starts a 20 s timer.
                    BaseApplication.setNeedReJoin(true)
                    LogUtils.d("==>> mesh开始连接")
                    startConnectTimeOut("正在连接mesh网络", 20L)
                }
                else -> {}
            }
        }
    }

    /**
     * 开始连接超时计时
     */
    protected open fun startConnectTimeOut(msg: String, time: Long) {
        // Progress is shown only when the subclass's meshConnectLoading returns true; the base
        // returns false, so by default the timer runs without any visible progress.
        if (meshConnectLoading()) showProgress(msg)
        // Only one timeout can be pending at a time. The old timer is cancelled before the new one
        // is assigned, so it never fires after being replaced.
        if (mConnectDisposable != null) mConnectDisposable!!.dispose()
        // Emits once after time seconds, and observeOn delivers the result on the main thread, so
        // the handler below may touch dialogs and views.
        mConnectDisposable = Observable.just(0).delay(time, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { integer: Int? ->
                if (AccountUtils.getInstance().isDeveloper()) {
                    ToastUtils.showShort("ping 设备超时")
                }
                // On expiry the outcome depends on MeshUtil's flags: not connected means failure,
                // connected and still pinging means the device list is refreshed again, and
                // anything else counts as a completed connection.
                if (!MeshUtil.getInstance().isConnect()) {
                    onConnectFailure()
                } else if (MeshUtil.getInstance().isPing()) {
                    MeshUtil.getInstance().onMeshDeviceChange()
                } else {
                    onConnectComplete()
                }
                // Progress is hidden on every path, including the ping retry, even though no new
                // timer is started here.
                if (meshConnectLoading()) hideProgress()
            }
    }

    /**
     * mesh连接错误
     */
    protected open fun onConnectFailure() {
        // Returns before touching any dialog when the activity is finishing, so no dialog is shown
        // on a window that is going away.
        if (isFinishing) return
        // Dismissing first and then showing the same instance again brings the dialog back up to
        // date when failures repeat. It is built only once, with reconnect wired to
        // MeshUtil.reConnectMesh on its confirm button.
        if (connectErrorDialog != null) connectErrorDialog!!.dismiss()
        if (connectErrorDialog == null) {
            connectErrorDialog = HintDialog(this)
                .setLeftBtnText("取消").setMessage("Mesh网络连接失败，是否重连？")
                .setRightBtnText("重连").setIconState(HintDialog.State.Error)
                .setSureCallback { MeshUtil.getInstance().reConnectMesh() }
        }
        // In NetWord mode the failure means the gateway is gone, so the connected flag is cleared
        // and the shared dialog's message is changed to the gateway-offline text.
        if (MeshUtil.connectMode === ConnectMode.NetWord) {
            MeshUtil.getInstance().setConnectState(false)
            if (connectErrorDialog != null) connectErrorDialog!!.setMessage("网关已掉线，请检查网络或网关！")
        }
        // The dialog is shown only while ActivityUtils considers this activity alive, so a failure
        // reported after the activity has died is dropped.
        if (ActivityUtils.isActivityAlive(this)) {
            if (connectErrorDialog != null) connectErrorDialog!!.show()
        }
    }

    /**
     * Tells MeshUtil that the connection is done, after dismissing any error dialog. Open so
     * subclasses can add their own work, and they should call super so the timer still gets
     * cancelled.
     */
    open fun onConnectComplete() {
        if (connectErrorDialog != null) connectErrorDialog!!.dismiss()
        MeshUtil.getInstance().onConnectComplete()
        // The timer is disposed before the isFinishing return, so even a finishing activity
        // cancels its pending timeout.
        if (mConnectDisposable != null) mConnectDisposable!!.dispose()
        if (isFinishing) return
        if (meshConnectLoading()) hideProgress()
    }

    /**
     * 添加设备状态
     *
     * @param device 设备 MAC 地址
     * @param status 状态
     */
    override fun onDeviceAddStatus(device: String?, status: Int) {
        LogUtils.e(
            TAG,
            "12、onDeviceAddStatus   device=$device    status=$status "
        )
        // 用于刷新名称
        BaseApplication.isUpdateMeshName = true
    }

    /**
     * 获取设备Vid Pid CCID等信息
     *
     * @param srcType    数据来源类型
     * @param addr       地址
     * @param deviceBean 用于返回Vid Pid CCID信息的实体类
     */
    override fun onComposDataStatus(srcType: Byte, addr: ByteArray?, deviceBean: DeviceBean?) {
        // Log-only; the DeviceBean with the device's ids reaches the base unused.
        LogUtils.e(TAG, "13、onComposDataStatus   ")
    }

    /**
     * 订阅与取消订阅组状态
     *
     * @param srcType    数据来源类型
     * @param addr       地址
     * @param status     状态
     * @param groupId    组
     * @param deviceBean 返回值实体类
     */
    override fun onGroupStatus(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Byte, deviceBean: DeviceBean?) {
        // Log-only; the group subscribe status and group id are not kept.
        LogUtils.e(
            TAG,
            "14、onGroupStatus"
        )
    }

    /**
     * @param srcType   数据来源类型
     * @param addr      地址
     * @param unitIndex 单元索引
     * @param onoff     开关状态
     * @param groupList 组列表
     */
    override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte, groupList: List<Int>?) {
        LogUtils.e(
            TAG,
            "15、onOnoffStatus"
        )
        // After logging, the on/off value itself is dropped here; subclasses read the new state
        // through onDevStatusChange using the address and unit index.
        onDevStatusChange(srcType, addr, unitIndex)
    }

    /**
     * @param srcType   数据来源
     * @param addr      地址
     * @param unitIndex 单元索引
     * @param level     数据
     */
    override fun onLevelStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, level: Short) {
        // The address is printed as hex through toHexString, and a null address prints as "null".
        LogUtils.e(
            TAG, "16、onLevelStatus" +
                    " srcType=" + srcType +
                    " addr=" + addr?.toHexString() +
                    " unitIndex=" + unitIndex +
                    " level=" + level
        )
        onDevStatusChange(srcType, addr, unitIndex)
    }

    /**
     * 色温
     *
     * @param unitIndex   单元索引
     * @param lightness   亮度
     * @param temperature 色温
     * @param deltaUv     deltaUv
     */
    override fun onCTLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, temperature: Short, deltaUv: Short) {
        LogUtils.e(
            TAG, "17、onCTLStatus" +
                    " srcType=" + srcType +
                    " addr=" + addr +
                    " unitIndex=" + unitIndex +
                    "  lightness:" + lightness +
                    " temperature=" + temperature +
                    " deltaUv=" + deltaUv
        )
        // Like the other light status callbacks, it only logs and then hands off to
        // onDevStatusChange.
        onDevStatusChange(srcType, addr, unitIndex)
    }

    /**
     * 色彩回调
     *
     * @param unitIndex  单元索引
     * @param lightness  亮度
     * @param hue        色相
     * @param saturation 饱和度
     */
    override fun onHSLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, hue: Short, saturation: Short) {
        LogUtils.e(
            TAG,
            "18、onHSLStatus"
        )
        // The HSL values are not logged; only the shared status hook sees this event.
        onDevStatusChange(srcType, addr, unitIndex)
    }

    /**
     * 场景保存回调
     *
     * @param srcType   数据来源
     * @param addr      设备地址
     * @param unitIndex 单元索引
     * @param status    状态
     * @param sceneId   场景id
     */
    override fun onSceneRegStoreStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
        // Log-only; the stored scene id is not kept.
        LogUtils.e(
            TAG,
            "19、onSceneRegStoreStatus"
        )
    }

    override fun onSceneRegDeleteStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte) {
        LogUtils.e(
            TAG,
            "20、onSceneRegDeleteStatus"
        )
    }

    /**
     * @param srcType   来源
     * @param addr      地址
     * @param unitIndex 设备ID
     * @param status    状态
     * @param sceneList 场景列表
     */
    override fun onSceneRegStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneList: List<Int>?) {
        // The status byte is masked with 0xff so it prints unsigned. A raw byte of -56, for
        // example, prints as 200, and the scene list is printed as JSON through Gson.
        LogUtils.e(
            TAG,
            "21、onSceneRegStatus",
            "srcType:$srcType",
            "addr:" + Util.byte2Btaddr(addr),
            "unitIndex:$unitIndex",
            "status:" + (status.toInt() and 0xff),
            "sceneList:" + GsonUtils.toJson(sceneList)
        )
    }

    override fun onSceneRecallStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Int) {
        // The device refresh runs first, and the presenter sees the recalled scene id only if
        // needRefreshOnSceneRecall allows it.
        onDevStatusChange(srcType, addr, unitIndex)
        if (needRefreshOnSceneRecall()) {
            mPresenter.onSceneRecallStatus(sceneId)
        }
    }

    /**
     * Hook, true by default. Subclasses return false when they trigger recalls themselves and do
     * not want mPresenter.onSceneRecallStatus called for them.
     */
    protected open fun needRefreshOnSceneRecall(): Boolean {
        return true
    }

    /**
     * Log-only in the base, as are the device deleted, rebooted, mesh-name and name-change
     * callbacks below it.
     */
    override fun onDeviceExited(srcType: Byte, addr: ByteArray?, status: Byte) {
        LogUtils.e(
            TAG,
            "23、onDeviceExited"
        )
    }

    override fun onDeviceDeleted(srcType: Byte, addr: ByteArray?, status: Byte) {
        LogUtils.e(
            TAG,
            "24、onDeviceDeleted"
        )
    }

    override fun onDeviceRebooted(srcType: Byte, addr: ByteArray?, status: Byte) {
        LogUtils.e(
            TAG,
            "25、onDeviceRebooted"
        )
    }

    override fun onMeshNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String?) {
        LogUtils.e(
            TAG,
            "26、onMeshNameChanged"
        )
    }

    /**
     * 设备名字回调
     *
     * @param srcType 数据来源类型
     * @param addr    地址
     * @param status  状态
     * @param name    设备名字
     */
    override fun onDeviceNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String?) {
        LogUtils.e(
            TAG,
            "27、onDeviceNameChanged"
        )
    }

    /**
     * 组名回调
     *
     * @param srcType 数据来源类型
     * @param addr    地址
     * @param status  状态
     * @param groupId 组id
     * @param name    组名
     */
    override fun onGroupNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Int, name: String?) {
        LogUtils.e(
            TAG,
            "28、onGroupNameChanged"
        )
    }

    /**
     * 灯名回调
     *
     * @param srcType 数据来源类型
     * @param addr    地址
     * @param status  状态
     * @param unitId  灯ID
     * @param name    灯名
     */
    override fun onUnitNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, unitId: Int, name: String?) {
        // This is the only name callback that logs its arguments; the name itself is not stored
        // anywhere.
        LogUtils.e(
            TAG, "29、onUnitNameChanged" +
                    "  addr=" + addr +
                    "  status=" + status +
                    "   unitId=" + unitId +
                    "  name=" + name + " "
        )
    }

    /**
     * Log-only in the base.
     */
    override fun onGroupManagementStatusChanged(status: Int) {
        LogUtils.e(
            TAG,
            "30、onGroupManagementStatusChanged"
        )
    }

    override fun onVendorDataReceived(srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray?, groupList: List<Int>?) {
        // Vendor data goes to TriadPanelUtil without its group list. registerMeshCallBack set this
        // activity as that util's notify listener, and onPanelStatusChange below is that
        // listener's method.
        TriadPanelUtil.INSTANCE.onVendorDataReceived(srcType, addr, opcode, data)
    }

    override fun onJoinMethodAutoSelect(status: Int, parameter: Int) {
        LogUtils.e(
            TAG,
            "32、onJoinMethodAutoSelect"
        )
    }

    override fun onBluetoothAdapterChanged(status: Int) {
        LogUtils.e(
            TAG,
            "33、onBluetoothAdapterChanged"
        )
        // The status is the library's adapter status code. For 13 the application's rejoin flag
        // set by mesh status 13 is cleared; the other codes have their own branches and anything
        // else is ignored.
        if (13 == status) {
            BaseApplication.setNeedReJoin(false)
        } else if (10 == status) {
            // For status 10 in BleMesh mode, Bluetooth is requested again with a no-op callback,
            // which replaces any callback openBluetooth had stored.
            if (MeshUtil.connectMode === ConnectMode.BleMesh) {
                openBluetooth {}
            } else if (MeshUtil.connectMode === ConnectMode.NetWord) {
                // In NetWord mode the local radio is not needed, so if the gateway link is up a
                // ping command goes out instead. The ping flag is set only if the send reports
                // success.
                if (MeshUtil.getInstance().isConnect()) {
                    mPresenter.remoteControl(
                        MeshUtil.getInstance().pingNetCmd, byteArrayOf()
                    ) { success ->
                        if (success) {
                            Log.e("onSubscribeTopicSuccess", "正在发起ping")
                            // The status 8 handling checks this flag, so a successful send makes
                            // later count changes go through the node count check instead of
                            // completing straight away.
                            MeshUtil.getInstance().setIsPing(true)
                        }
                    }
                }
            }
        } else if (12 == status) {
            LogUtils.d("==>> 蓝牙已经开启...")
        }
    }

    override fun onLightnessRangeChanged(srcType: Byte, addr: ByteArray?, status: Byte, min: Short, max: Short) {
        LogUtils.e(
            TAG,
            "34、onLightnessRangeChanged"
        )
    }

    override fun onSensorSettingChanged(
        srcType: Byte,
        addr: ByteArray?,
        status: Byte,
        sensorProperty: Byte,
        onoff: Byte,
        sensitivity: Short,
        cadence: DeviceBean.SensorCadence?
    ) {
        // The sensitivity is masked with 0xffff so it prints as unsigned: a Short of -1 prints as
        // 65535. The cadence is printed as JSON.
        LogUtils.e(
            TAG, "35、onSensorSettingChanged" +
                    " addr=${Util.byte2Btaddr(addr)}" +
                    " status=$status" +
                    " sensitivity=${0xffff and sensitivity.toInt()}" +
                    " onoff=$onoff" +
                    " sensorProperty=$sensorProperty" +
                    " cadence=${GsonUtils.toJson(cadence)}"
        )
    }

    override fun onSensorLuxTargetChanged(
        srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, targetLux: Int, luxThreshold: Int
    ) {
        // Log-only in the base.
        LogUtils.e(
            TAG,
            "38、onSensorLuxTargetChanged"
        )
    }

    /**
     * Overload that takes an offset; meshCallback forwards only the four-argument version below,
     * so this one gets no call from meshCallback.
     */
    override fun onSensorDataReceived(srcType: Byte, addr: ByteArray?, sensorProperty: Byte, data: ByteArray?, offset: Int) {
        LogUtils.e(
            TAG,
            "39、onSensorDataReceived"
        )
    }

    /**
     * The overload that meshCallback forwards to; log-only in the base.
     */
    override fun onSensorDataReceived(srcType: Byte, addr: ByteArray?, sensorProperty: Byte, data: ByteArray?) {
        LogUtils.e(
            TAG,
            "40、onSensorDataReceived"
        )
    }

    override fun onAstroStatus(
        srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, zone: Byte,
        longitude: Float, latitude: Float, clockType: Byte
    ) {
        // Log-only; the astronomical clock settings reach the base unused.
        LogUtils.e(
            TAG,
            "41、onAstroStatus"
        )
    }

    override fun onAstroRegStatus(srcType: Byte, addr: ByteArray?, status: Byte, astroList: List<DeviceBean.AstroClock>?) {
        LogUtils.e(
            TAG,
            "42、onAstroRegStatus"
        )
    }

    override fun onClientControlTargetStatus(
        srcType: Byte?, addr: ByteArray?, status: Byte?, controlType: Byte?, controlTarget: ByteArray?
    ) {
        // The parameters are nullable boxed types, and meshCallback passes the library's non-null
        // values into them.
        LogUtils.e(
            TAG,
            "43、onClientControlTargetStatus"
        )
    }

    override fun onTimeStatus(
        srcType: Byte, addr: ByteArray?, staus: Byte, year: Int, month: Int, day: Int,
        hour: Int, minute: Int, second: Int, dayofWeek: Int, zone: Int
    ) {
        // Log-only; meshCallback forwards every time field except the library's extra
        // runningSecond.
        LogUtils.e(
            TAG,
            "44、onTimeStatus"
        )
    }

    override fun onScheduleStatus(srcType: Byte, addr: ByteArray?, staus: Byte) {
        LogUtils.e(
            TAG,
            "45、onScheduleStatus"
        )
    }

    /**
     * Overload without a part index; meshCallback forwards only the part-indexed version below.
     */
    override fun onScheduleList(srcType: Byte, addr: ByteArray?, scheduleList: List<MeshFunc.ScheduleParameter>?) {
        LogUtils.e(
            TAG,
            "46、onScheduleList"
        )
    }

    /**
     * The overload that meshCallback forwards to, with the part index.
     */
    override fun onScheduleList(srcType: Byte, addr: ByteArray?, part: Int, scheduleList: MutableList<MeshFunc.ScheduleParameter>?) {
        LogUtils.e(
            TAG,
            "47、onSensorDataReceived"
        )
    }

    override fun onChannelConfigStatus(
        srcType: Byte, addr: ByteArray?, unitIndex: Int, status: Int, channelList: List<MeshFunc.ChannelConfigParameter>?
    ) {
        // Log-only in the base.
        LogUtils.e(
            TAG,
            "48、onChannelConfigStatus"
        )
    }

    /**
     * Log-only in the base, as is the channel message callback below.
     */
    override fun onHomeidShareSendResult(btAddr: String?, status: Int) {
        LogUtils.e(
            TAG,
            "49、onHomeidShareSendResult"
        )
    }

    override fun onChannelMsgReceived(btAddr: String?, channel: Byte, data: ByteArray?) {
        LogUtils.e(
            TAG,
            "50、onChannelMsgReceived"
        )
    }

    /**
     * Handed to vendor code by checking two fixed numbers: a type byte of -2 goes to VendorTuya
     * and returns at once. Otherwise deviceBean must be non-null, and only the appId value checked
     * below goes on to VendorJ2. Anything else is only logged.
     */
    override fun onPingStatusVendorHandler(deviceBean: DeviceBean?, type: Byte, dataOffset: Short, data: ByteArray?, len: Int) {
        LogUtils.e(
            TAG,
            "51、onDataReceived"
        )
        // The byte is widened with toInt without masking, so the comparison uses its signed value.
        if (-2 == type.toInt()) {
            VendorTuya.getInstance().tuyaPingStatus(deviceBean, dataOffset, data, len)
            return
        }
        // deviceBean is asserted non-null with !!, so a null bean that reaches this point throws a
        // NullPointerException.
        if (-3834 == deviceBean!!.appId.toInt()) {
            VendorJ2.getInstance().j2PingStatus(deviceBean, dataOffset, data, len)
        }
    }

    /**
     * Log-only in the base, as are the IP get callbacks around it.
     */
    override fun onLightDefaultTransitionTimeChanged(srcType: Byte, addr: ByteArray?, status: Byte, time: Int) {
        LogUtils.e(
            TAG,
            "52、onLightDefaultTransitionTimeChanged"
        )
    }

    override fun onIpCurrentGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
        LogUtils.e(
            TAG,
            "53、onIpCurrentGet"
        )
    }

    /**
     * The base answers false to the library through meshCallback, which returns this method's
     * result unchanged.
     */
    override fun onAutoOnCheckDynamic(countrolType: Int, target: ByteArray?): Boolean {
        LogUtils.e(
            TAG,
            "54、onAutoOnCheckDynamic"
        )
        return false
    }

    override fun onIpSettingGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
        LogUtils.e(
            TAG,
            "55、onIpSettingGet"
        )
    }

    /**
     * Data that the library generates for sending is logged as hex and then passed to the
     * presenter as a remote control command. The command id comes from MeshUtil.getNetCmd for that
     * data.
     */
    override fun onDataGenerated(data: ByteArray?) {
        LogUtils.e(
            TAG,
            "56、onDataGenerated data=" + ConvertUtils.bytes2HexString(data)
        )
        // A null buffer is only logged. The empty lambda ignores the send result, so nothing here
        // retries a failed send.
        if (data != null) {
            mPresenter.remoteControl(MeshUtil.getInstance().getNetCmd(data), data) { }
        }
    }

    /**
     * 人体传感器原始数据
     *
     * @param srcType 数据来源
     * @param addr    地址
     * @param data    人体感应数据
     */
    override fun onSensorRawDataReceived(srcType: Byte, addr: ByteArray?, data: ByteArray?) {
        // srcType is masked with 0xff to print unsigned, and the address and data are formatted by
        // the library's Util helpers.
        LogUtils.e(
            TAG,
            "65、onSensorRawDataReceived" +
                    " srcType=" + (srcType.toInt() and 0xff) +
                    " addr=" + Util.byte2Btaddr(addr) +
                    " data=" + Util.byte2HexStr(data)
        )
    }

    /**
     * Both log calls run every time; only the second one carries the address, status, source and
     * the limits as JSON.
     */
    override fun onSensorMotionActiveLimit(srcType: Byte, addr: ByteArray?, status: Byte, limits: List<MeshFunc.MotionActiveLimit>?) {
        LogUtils.e(
            TAG,
            "66、onSensorMotionActiveLimit"
        )
        LogUtils.e(
            TAG, "66、onSensorMotionActiveLimit" +
                    " addr=" + Util.byte2Btaddr(addr) +
                    " status=" + status +
                    " srcType=" + srcType +
                    " limits=" + GsonUtils.toJson(limits)
        )
    }

    override fun onDynamicStatus(
        srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, clockType: Byte, firstDaySunRiseMinute: Int,
        firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int, summberDaySunSetMinute: Int,
        winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int
    ) {
        // Log-only in the base, as are the IP set, low-power device, debug info and beacon
        // callbacks that follow.
        LogUtils.e(
            TAG,
            "57、onDynamicStatus"
        )
    }

    override fun onIpSetStatus(srcType: Byte, addr: ByteArray?, status: Byte) {
        LogUtils.e(
            TAG,
            "58、onIpSetStatus"
        )
    }

    override fun onLowPowerDeviceFound(
        btAddr: String?, appid: Int, verMajor: Int, verMinor: Int, companyId: Int, productId: Int, apperance: Int, profileVer: Int
    ) {
        LogUtils.e(
            TAG,
            "59、onLowPowerDeviceFound"
        )
    }

    override fun onDbgInfo(deviceBean: DeviceBean?) {
        LogUtils.e(
            TAG,
            "60、onDbgInfo"
        )
    }

    override fun onBeaconConfig(addr: ByteArray?, status: Int) {
        LogUtils.e(
            TAG,
            "61、onBeaconConfig"
        )
    }

    override fun onBeaconStart(addr: ByteArray?, status: Int) {
        LogUtils.e(
            TAG,
            "62、onBeaconStart"
        )
    }

    override fun onBeaconCheck(addr: ByteArray?, mode: Int, interval: Int, powerLevel: Int, advData: ByteArray?) {
        LogUtils.e(
            TAG,
            "63、onBeaconCheck"
        )
    }

    /**
     * Log-only; unlike scene recall, a toggle does not reach onDevStatusChange.
     */
    override fun onSceneToggleStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Int) {
        LogUtils.e(
            TAG,
            "64、onSceneToggleStatus"
        )
    }

    override fun onDayNightStatus(
        srcType: Byte, addr: ByteArray?, status: Byte, firstDaySunRiseMinute: Int,
        firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int, summberDaySunSetMinute: Int,
        winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int
    ) {
        // Log-only in the base.
        LogUtils.e(
            TAG,
            "67、onDayNightStatus"
        )
    }

    /**
     * Shorter overload, empty in the base; meshCallback forwards only to the overload with step
     * parameters below.
     */
    override fun onSensorMotionStepSettingChanged(
        srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, step1Time: Int,
        step1Level: Int, step2Time: Int, step2Level: Int, finalLevel: Int, offDuration: Int
    ) {
    }

    /**
     * Empty in the base. meshCallback forwards here without the library's unitIndex, since this
     * signature has no parameter for it.
     */
    override fun onSensorMotionStepSettingChanged(
        srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, step1Time: Int, funcion: Short,
        step1Level: Int, step1Para1: Int, step1Para2: Int, step2Time: Int, step2Level: Int,
        finalLevel: Int, offDuration: Int
    ) {
    }

    /**
     * Called once the MQTT topic subscription succeeds. The gateway link is marked connected at
     * once, and then a ping command is sent over it.
     */
    override fun onSubscribeTopicSuccess() {
        MeshUtil.getInstance().setConnectState(true)
        mPresenter.remoteControl(
            MeshUtil.getInstance().pingNetCmd, byteArrayOf()
        ) { success ->
            if (success) {
                Log.e("onSubscribeTopicSuccess", "正在发起ping")
                // Ping mode starts only when the send succeeds. While it is on, the status 8
                // branch in onMeshStatusChanged does the node count check instead of completing
                // straight away.
                MeshUtil.getInstance().setIsPing(true)
            }
        }
    }

    override fun onSubscribeTopicFailure(exception: Throwable?) {
        // Any subscription failure goes straight to the shared failure path. That path changes the
        // dialog text to the gateway message only in NetWord mode.
        onConnectFailure()
    }

    override fun onTopicConnectionLost(cause: Throwable?) {
        // A lost MQTT connection counts only in NetWord mode; in BleMesh mode it is ignored here.
        if (MeshUtil.connectMode === ConnectMode.NetWord) {
            MeshUtil.getInstance().setConnectState(false)
            onConnectFailure()
        }
    }

    override fun onGatewayStatusEvent(status: Int) {
        LogUtils.e("onGatewayStatusEvent=$status")
        // Status 0 is marked in the code as gateway offline. MeshUtil's device list is reset
        // before the failure dialog, so stale devices do not stay listed.
        if (status == 0) { // 网关离线
            MeshUtil.getInstance().resetDeviceList()
            onConnectFailure()
        } else { // 网关已上线
            // Any non-zero status means the gateway is back. The link is marked connected and ping
            // mode is set directly, without sending a ping from here.
            MeshUtil.getInstance().setConnectState(true)
            MeshUtil.getInstance().setIsPing(true)
        }
    }

    /**
     * 三级面板状态统回调
     *
     * @param device     面板设备
     * @param statusBean 面板状态对象
     */
    override fun onPanelStatusChange(device: MGDeviceBean, statusBean: TriadPanelStatusBean) {
        // Log-only in the base; subclasses override it to act on triad panel status.
        LogUtils.e(
            TAG, "100、onPanelStatusChange device=" + device.deviceName + ":" + device.address +
                    " statusBean=" + statusBean.toString()
        )
    }

    /**
     * The object registered with MeshService in registerMeshCallBack. Each library override
     * forwards to the same-named method of the activity, so subclasses override those methods and
     * never this object. The library passes non-null types, and they widen into the activity's
     * nullable parameters.
     */
    private val meshCallback: MeshCallback = object : MeshCallback() {
        override fun onDataReceived(type: Byte, data: ByteArray, broadcast_flag: Boolean) {
            this@BaseBleActivity.onDataReceived(type, data, broadcast_flag)
        }

        override fun onAdvertiseCallback(errorCode: Int) {
            this@BaseBleActivity.onAdvertiseCallback(errorCode)
        }

        override fun onHomeidFound(homeid: String, name: String, centralAddr: String?) {
            this@BaseBleActivity.onHomeidFound(homeid, name, centralAddr)
        }

        override fun onConnectableDeviceFound(dev: BluetoothDevice, rssi: Int) {
            this@BaseBleActivity.onConnectableDeviceFound(dev, rssi)
        }

        override fun onDiscoverableDeviceFound(
            dev: BluetoothDevice?,
            rssi: Int,
            cidPid: Int,
            level: Int,
            apperance: Int,
            extdata: ByteArray?
        ) {
            // MeshCallback's own implementation runs first, then the activity's. The same order is
            // used for the on/off and vendor data callbacks.
            super.onDiscoverableDeviceFound(dev, rssi, cidPid, level, apperance, extdata)
            this@BaseBleActivity.onDiscoverableDeviceFound(dev, rssi, cidPid, level, apperance, extdata)
        }

        override fun onHomeidDeviceFound(device: String, rssi: Int) {
            this@BaseBleActivity.onHomeidDeviceFound(device, rssi)
        }

        override fun onProvisionDeviceCapbility(staticOob: Int, inputOobSize: Int, outputOobSize: Int) {
            this@BaseBleActivity.onProvisionDeviceCapbility(staticOob, inputOobSize, outputOobSize)
        }

        override fun onLogLevelGet(addr: ByteArray, level: Byte) {
            this@BaseBleActivity.onLogLevelGet(addr, level)
        }

        override fun onLogLevelStatus(addr: ByteArray, status: Byte) {
            this@BaseBleActivity.onLogLevelStatus(addr, status)
        }

        override fun onLogDataFinish() {
            this@BaseBleActivity.onLogDataFinish()
        }

        // Every mesh status code reaches the switch in onMeshStatusChanged through here.
        override fun onMeshStatusChanged(status: Int, addr: String) {
            this@BaseBleActivity.onMeshStatusChanged(status, addr)
        }

        override fun onDeviceAddStatus(device: String, status: Int) {
            this@BaseBleActivity.onDeviceAddStatus(device, status)
        }

        override fun onComposDataStatus(srcType: Byte, addr: ByteArray?, deviceBean: DeviceBean) {
            this@BaseBleActivity.onComposDataStatus(srcType, addr, deviceBean)
        }

        override fun onGroupStatus(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Byte, deviceBean: DeviceBean?) {
            this@BaseBleActivity.onGroupStatus(srcType, addr, status, groupId, deviceBean)
        }

        override fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte, groupList: List<Int>?) {
            // super runs before the activity's handler, so the library's handling of on/off status
            // is done before onDevStatusChange sees it.
            super.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
            this@BaseBleActivity.onOnoffStatus(srcType, addr, unitIndex, onoff, groupList)
        }

        override fun onLevelStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, level: Short) {
            this@BaseBleActivity.onLevelStatus(srcType, addr, unitIndex, level)
        }

        override fun onCTLStatus(
            srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short,
            temperature: Short, deltaUv: Short
        ) {
            this@BaseBleActivity.onCTLStatus(srcType, addr, unitIndex, lightness, temperature, deltaUv)
        }

        override fun onHSLStatus(
            srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short,
            hue: Short, saturation: Short
        ) {
            this@BaseBleActivity.onHSLStatus(srcType, addr, unitIndex, lightness, hue, saturation)
        }

        override fun onSceneRegStoreStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneNum: Byte) {
            this@BaseBleActivity.onSceneRegStoreStatus(srcType, addr, unitIndex, status, sceneNum)
        }

        override fun onSceneRegDeleteStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneNum: Byte) {
            this@BaseBleActivity.onSceneRegDeleteStatus(srcType, addr, unitIndex, status, sceneNum)
        }

        override fun onSceneRegStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneList: List<Int>) {
            this@BaseBleActivity.onSceneRegStatus(srcType, addr, unitIndex, status, sceneList)
        }

        override fun onSceneRecallStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneNum: Int) {
            this@BaseBleActivity.onSceneRecallStatus(srcType, addr, unitIndex, status, sceneNum)
        }

        override fun onDeviceExited(srcType: Byte, addr: ByteArray?, status: Byte) {
            this@BaseBleActivity.onDeviceExited(srcType, addr, status)
        }

        override fun onDeviceDeleted(srcType: Byte, addr: ByteArray?, status: Byte) {
            this@BaseBleActivity.onDeviceDeleted(srcType, addr, status)
        }

        override fun onDeviceRebooted(srcType: Byte, addr: ByteArray?, status: Byte) {
            this@BaseBleActivity.onDeviceRebooted(srcType, addr, status)
        }

        override fun onMeshNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String) {
            this@BaseBleActivity.onMeshNameChanged(srcType, addr, status, name)
        }

        override fun onDeviceNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String) {
            this@BaseBleActivity.onDeviceNameChanged(srcType, addr, status, name)
        }

        override fun onGroupNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Int, name: String) {
            this@BaseBleActivity.onGroupNameChanged(srcType, addr, status, groupId, name)
        }

        override fun onUnitNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, unitId: Int, name: String) {
            this@BaseBleActivity.onUnitNameChanged(srcType, addr, status, unitId, name)
        }

        override fun onGroupManagementStatusChanged(status: Int) {
            this@BaseBleActivity.onGroupManagementStatusChanged(status)
        }

        override fun onVendorDataReceived(srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray?, groupList: List<Int>?) {
            // super runs first, then the data goes to TriadPanelUtil through the activity's
            // override.
            super.onVendorDataReceived(srcType, addr, opcode, data, groupList)
            this@BaseBleActivity.onVendorDataReceived(srcType, addr, opcode, data, groupList)
        }

        override fun onJoinMethodAutoSelect(status: Int, parameter: Int) {
            this@BaseBleActivity.onJoinMethodAutoSelect(status, parameter)
        }

        // Adapter status changes go through here to the activity's reconnect and ping logic.
        override fun onBluetoothAdapterChanged(status: Int) {
            this@BaseBleActivity.onBluetoothAdapterChanged(status)
        }

        override fun onLightnessRangeChanged(srcType: Byte, addr: ByteArray?, staus: Byte, min: Short, max: Short) {
            this@BaseBleActivity.onLightnessRangeChanged(srcType, addr, staus, min, max)
        }

        override fun onSensorSettingChanged(
            srcType: Byte, addr: ByteArray?, status: Byte, sensorProperty: Byte,
            onoff: Byte, sensitivity: Short, cadence: DeviceBean.SensorCadence
        ) {
            this@BaseBleActivity.onSensorSettingChanged(
                srcType, addr, status, sensorProperty,
                onoff, sensitivity, cadence
            )
        }

        override fun onSensorLuxTargetChanged(
            srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte,
            targetLux: Int, luxThreshold: Int
        ) {
            this@BaseBleActivity.onSensorLuxTargetChanged(srcType, addr, status, enable, targetLux, luxThreshold)
        }

        override fun onAstroStatus(
            srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, zone: Byte,
            longitude: Float, latitude: Float, clockType: Byte
        ) {
            this@BaseBleActivity.onAstroStatus(srcType, addr, status, enable, zone, longitude, latitude, clockType)
        }

        override fun onAstroRegStatus(srcType: Byte, addr: ByteArray?, status: Byte, astroList: List<DeviceBean.AstroClock>) {
            this@BaseBleActivity.onAstroRegStatus(srcType, addr, status, astroList)
        }

        override fun onClientControlTargetStatus(
            srcType: Byte, addr: ByteArray?, status: Byte, controlType: Byte, controlTarget: ByteArray?
        ) {
            this@BaseBleActivity.onClientControlTargetStatus(srcType, addr, status, controlType, controlTarget)
        }

        override fun onTimeStatus(
            srcType: Byte, addr: ByteArray?, staus: Byte, year: Int, month: Int, day: Int,
            hour: Int, minute: Int, second: Int, dayofWeek: Int, zone: Int, runningSecond: Int
        ) {
            // The library's runningSecond is not passed on, because the activity's onTimeStatus
            // has no parameter for it.
            this@BaseBleActivity.onTimeStatus(
                srcType, addr, staus, year, month, day, hour, minute, second, dayofWeek, zone
            )
        }

        override fun onScheduleStatus(srcType: Byte, addr: ByteArray?, staus: Byte) {
            this@BaseBleActivity.onScheduleStatus(srcType, addr, staus)
        }

        override fun onChannelConfigStatus(
            srcType: Byte, addr: ByteArray?, unitIndex: Int, status: Int, channelList: List<MeshFunc.ChannelConfigParameter>
        ) {
            this@BaseBleActivity.onChannelConfigStatus(srcType, addr, unitIndex, status, channelList)
        }

        override fun onHomeidShareSendResult(btAddr: String, status: Int) {
            this@BaseBleActivity.onHomeidShareSendResult(btAddr, status)
        }

        override fun onChannelMsgReceived(btAddr: String, channel: Byte, data: ByteArray) {
            this@BaseBleActivity.onChannelMsgReceived(btAddr, channel, data)
        }

        // This is the entry point to the vendor handler, so the library's DeviceBean arrives
        // non-null on this route.
        override fun onPingStatusVendorHandler(deviceBean: DeviceBean, type: Byte, dataOffset: Short, data: ByteArray, len: Int) {
            this@BaseBleActivity.onPingStatusVendorHandler(deviceBean, type, dataOffset, data, len)
        }

        override fun onLightDefaultTransitionTimeChanged(srcType: Byte, addr: ByteArray?, status: Byte, time: Int) {
            this@BaseBleActivity.onLightDefaultTransitionTimeChanged(srcType, addr, status, time)
        }

        override fun onIpCurrentGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
            this@BaseBleActivity.onIpCurrentGet(srcType, addr, ip)
        }

        override fun onAutoOnCheckDynamic(countrolType: Int, target: ByteArray?): Boolean {
            // The activity's answer is returned to the library unchanged; the base answers false.
            return this@BaseBleActivity.onAutoOnCheckDynamic(countrolType, target)
        }

        override fun onIpSettingGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?) {
            this@BaseBleActivity.onIpSettingGet(srcType, addr, ip)
        }

        override fun onDataGenerated(data: ByteArray?) {
            this@BaseBleActivity.onDataGenerated(data)
        }

        override fun onDynamicStatus(
            srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, clockType: Byte,
            firstDaySunRiseMinute: Int, firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int,
            summberDaySunSetMinute: Int, winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int
        ) {
            this@BaseBleActivity.onDynamicStatus(
                srcType,
                addr,
                status,
                enable,
                clockType,
                firstDaySunRiseMinute,
                firstDaySunSetMinute,
                summerDaySunRiseMinute,
                summberDaySunSetMinute,
                winterDaySunRiseMinute,
                winterDaySunSetMinute
            )
        }

        override fun onIpSetStatus(srcType: Byte, addr: ByteArray?, status: Byte) {
            this@BaseBleActivity.onIpSetStatus(srcType, addr, status)
        }

        override fun onLowPowerDeviceFound(
            btAddr: String?, appid: Int, verMajor: Int,
            verMinor: Int, companyId: Int, productId: Int, apperance: Int, profileVer: Int
        ) {
            this@BaseBleActivity.onLowPowerDeviceFound(
                btAddr, appid, verMajor, verMinor,
                companyId, productId, apperance, profileVer
            )
        }

        override fun onDbgInfo(deviceBean: DeviceBean?) {
            this@BaseBleActivity.onDbgInfo(deviceBean)
        }

        override fun onBeaconConfig(addr: ByteArray?, status: Int) {
            this@BaseBleActivity.onBeaconConfig(addr, status)
        }

        override fun onBeaconStart(addr: ByteArray?, status: Int) {
            this@BaseBleActivity.onBeaconStart(addr, status)
        }

        override fun onBeaconCheck(addr: ByteArray?, mode: Int, interval: Int, powerLevel: Int, advData: ByteArray?) {
            this@BaseBleActivity.onBeaconCheck(addr, mode, interval, powerLevel, advData)
        }

        override fun onSceneToggleStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneNum: Int) {
            this@BaseBleActivity.onSceneToggleStatus(srcType, addr, unitIndex, status, sceneNum)
        }

        override fun onSensorRawDataReceived(srcType: Byte, addr: ByteArray?, rawData: ByteArray?) {
            this@BaseBleActivity.onSensorRawDataReceived(srcType, addr, rawData)
        }

        // Only the part-indexed schedule list and the four-argument sensor data callbacks are
        // forwarded; the other overloads of the activity are not reached from here.
        override fun onScheduleList(srcType: Byte, addr: ByteArray?, part: Int, scheduleList: MutableList<MeshFunc.ScheduleParameter>?) {
            this@BaseBleActivity.onScheduleList(srcType, addr, part, scheduleList)
        }

        override fun onSensorDataReceived(srcType: Byte, addr: ByteArray?, sensorProperty: Byte, data: ByteArray?) {
            this@BaseBleActivity.onSensorDataReceived(srcType, addr, sensorProperty, data)
        }

        override fun onSensorMotionActiveLimit(srcType: Byte, addr: ByteArray?, status: Byte, limits: List<MeshFunc.MotionActiveLimit>?) {
            this@BaseBleActivity.onSensorMotionActiveLimit(srcType, addr, status, limits)
        }

        override fun onSensorMotionStepSettingChanged(
            srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, enable: Byte, step1Time: Int, funcion: Short,
            step1Level: Int, step1Para1: Int, step1Para2: Int, step2Time: Int, step2Level: Int,
            finalLevel: Int, offDuration: Int
        ) {
            // Forwards to the 13-argument overload, leaving out the library's unitIndex.
            this@BaseBleActivity.onSensorMotionStepSettingChanged(
                srcType, addr, status, enable, step1Time, funcion, step1Level, step1Para1,
                step1Para2, step2Time, step2Level, finalLevel, offDuration
            )
        }

        override fun onDayNightStatus(
            srcType: Byte, addr: ByteArray?, status: Byte, firstDaySunRiseMinute: Int, firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int, summberDaySunSetMinute: Int, winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int
        ) {
            this@BaseBleActivity.onDayNightStatus(
                srcType,
                addr,
                status,
                firstDaySunRiseMinute,
                firstDaySunSetMinute,
                summerDaySunRiseMinute,
                summberDaySunSetMinute,
                winterDaySunRiseMinute,
                winterDaySunSetMinute
            )
        }
    }

    override fun onDestroy() {
        // Cancels a pending timeout so it cannot fire onConnectFailure or onConnectComplete on a
        // destroyed activity. The library and MQTT registrations are not undone here.
        if (mConnectDisposable != null) mConnectDisposable!!.dispose()
        super.onDestroy()
    }

    /**
     * Hook read by mesh status 7. true lets a mesh change call MeshUtil.onMeshDeviceChange, and
     * false ignores the change.
     */
    protected open fun meshChangeNeedPing(): Boolean {
        return true
    }

    /**
     * Hook for whether the connect stages show and hide progress. The base returns false, so the
     * timer and status paths stay silent unless a subclass turns this on.
     */
    protected open fun meshConnectLoading(): Boolean {
        return false
    }
}
