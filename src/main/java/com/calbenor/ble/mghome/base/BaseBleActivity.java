/*
 * Sets up Bluetooth for the mesh-lighting screens and turns each event from the mesh library into
 * a call on an overridable handler method. On start, when MySPUtils.isLookProtocol() holds, it
 * asks for app permissions, then checks the adapter and either treats Bluetooth as on or asks the
 * user to enable it, with the answer coming back through onActivityResult. Library events arrive
 * on the meshCallback object, which calls the same-named method of the activity, so subclasses
 * react by overriding those methods. Most default handlers only log; onMeshStatusChanged,
 * onDeviceAddStatus and onBluetoothAdapterChanged share static flags on BaseApplication to decide
 * when to rejoin the mesh and when to push a mesh name.
 */
package com.calbenor.ble.mghome.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.calbenor.ble.mghome.utils.MyPermissionUtils;
import com.calbenor.ble.mghome.utils.MySPUtils;
import com.calbenor.ble.mghome.utils.vendor.VendorJ2;
import com.calbenor.ble.mghome.utils.vendor.VendorTuya;
import com.ralrirex.connectedmesh.lib.MeshCallback;
import com.ralrirex.connectedmesh.lib.MeshFunc;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;
import com.ralrirex.connectedmesh.lib.util.Util;

import java.util.List;

/**
 * Generic base for activities that need Bluetooth and mesh events, keeping the view and presenter
 * types of BaseActivity and adding default handlers for every MeshCallBackListener method so a
 * subclass overrides only the events it cares about.
 */
public abstract class BaseBleActivity<V extends BaseView, P extends BasePresenter<V>>
        extends BaseActivity<V, P> implements MeshCallBackListener {

    /**
     * Set to true only inside the permission-granted callback, and reset to false each time
     * onStart begins a new permission request, so between those two points it reads false.
     */
    protected boolean hasPermission = false;
    /**
     * Becomes true through onBleOn, either when the adapter is already enabled or when the enable
     * request returns RESULT_OK; nothing in this class sets it back to false.
     */
    protected boolean bluetoothIsOpen = false;
    /**
     * Read only at the top of onMeshStatusChanged; while true, every mesh status event is dropped,
     * including the rejoin and name-push steps.
     */
    protected boolean bleOptimizing = false;


    /**
     * Common end point of both paths that confirm Bluetooth is on, so subclasses can override it
     * and call super to start mesh work at one place.
     */
    protected void onBleOn() {
        bluetoothIsOpen = true;
        // Sets the library's file log level to 0 through a static call, so it does not depend on a
        // MeshService instance existing yet.
        MeshService.set_filelog_level(0);
    }

    /**
     * Hooks meshCallback into the library; no mesh event reaches the handlers below until this
     * runs. When MeshService has no instance yet, the call is skipped silently, so it has to be
     * repeated once the service exists.
     */
    protected void registerMeshCallBack() {
        if (MeshService.getInstance() != null) {
            MeshService.getInstance().API_register_mesh_callback(meshCallback);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The whole permission and Bluetooth chain starts only when this stored setting is true;
        // otherwise onStart does nothing beyond the superclass.
        if (MySPUtils.isLookProtocol()) {
            // Cleared before each request so the flag reflects the current grant, since onStart
            // runs again every time the activity returns to the foreground.
            hasPermission = false;
            requestPermission();
        }
    }

    protected void requestPermission() {
        // The lambda runs only when MyPermissionUtils reports success; a denial leaves
        // hasPermission false and Bluetooth is never checked.
        MyPermissionUtils.requestAPPPermission(this, () -> {
            hasPermission = true;
            openBluetooth();
        });
    }

    /**
     * Checks the adapter and picks one of two paths: an enabled adapter goes straight to onBleOn,
     * a disabled one starts the system enable dialog whose answer arrives in onActivityResult.
     * Also called from onBluetoothAdapterChanged when the adapter reports STATE_OFF.
     */
    protected void openBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = null;
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        // A device without a Bluetooth service or adapter ends here quietly: nothing is logged, no
        // dialog is shown and bluetoothIsOpen stays as it was.
        if (mBluetoothAdapter == null) {
            return;
        }
        if (mBluetoothAdapter.isEnabled()) {
            LogUtils.e("蓝牙 已经打开了.....");
            onBleOn();
        } else {
            LogUtils.e("蓝牙还未打开，正在请求开启蓝牙...");
            requestOpenBluetooth();
        }
    }

    private void requestOpenBluetooth() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Started for a result so the user's answer comes back through onActivityResult tagged
        // with REQUEST_BLE.
        startActivityForResult(enableBtIntent, REQUEST_BLE);
    }

    /**
     * Request code that lets onActivityResult tell the enable-Bluetooth answer apart from other
     * results the activity receives.
     */
    public static final int REQUEST_BLE = 0x01;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, so BaseActivity handles its own request codes before this
        // check; results with other codes pass through untouched.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BLE) {
            // Only RESULT_OK counts as Bluetooth on; a refusal is logged and there is no retry
            // until the next onStart or adapter STATE_OFF event.
            if (resultCode == RESULT_OK) {
                onBleOn();
            } else {
                LogUtils.e("蓝牙开启请求被拒绝");
            }
        }
    }

    // Forwards every mesh callback to the activity's own handler methods
    protected MeshCallback meshCallback = new MeshCallback() {
        // Each override calls BaseBleActivity.this.method, which dispatches virtually, so a
        // subclass override of the handler is what actually receives the event.
        @Override
        public void onDataReceived(byte type, byte[] devaddr, boolean status) {
            BaseBleActivity.this.onDataReceived(type, devaddr, status);
        }

        @Override
        public void onAdvertiseCallback(int state) {
            BaseBleActivity.this.onAdvertiseCallback(state);
        }

        @Override
        public void onHomeidFound(String homeId, String name) {
            BaseBleActivity.this.onHomeidFound(homeId, name);
        }

        @Override
        public void onConnectableDeviceFound(BluetoothDevice bluetoothDevice) {
            BaseBleActivity.this.onConnectableDeviceFound(bluetoothDevice);
        }

        @Override
        public void onDiscoverableDeviceFound(BluetoothDevice bluetoothDevice, int rssi, int cidPid, int level, int appearance) {
            BaseBleActivity.this.onDiscoverableDeviceFound(bluetoothDevice, rssi, cidPid, level, appearance);

        }

        @Override
        public void onHomeidDeviceFound(String macAddress, int rssi) {
            BaseBleActivity.this.onHomeidDeviceFound(macAddress, rssi);

        }

        @Override
        public void onProvisionDeviceCapbility(int numEl, int algo, int oobInfo) {
            BaseBleActivity.this.onProvisionDeviceCapbility(numEl, algo, oobInfo);

        }

        @Override
        public void onLogLevelGet(byte[] devAddr, byte level) {
            BaseBleActivity.this.onLogLevelGet(devAddr, level);
        }

        @Override
        public void onLogLevelStatus(byte[] devAddr, byte log_level) {
            BaseBleActivity.this.onLogLevelStatus(devAddr, log_level);
        }

        @Override
        public void onLogDataFinish() {
            BaseBleActivity.this.onLogDataFinish();
        }

        @Override
        public void onMeshStatusChanged(int status, String addr) {
            BaseBleActivity.this.onMeshStatusChanged(status, addr);
        }

        @Override
        public void onDeviceAddStatus(String addr, int status) {
            BaseBleActivity.this.onDeviceAddStatus(addr, status);
        }

        @Override
        public void onComposDataStatus(byte srcType, byte[] addr, DeviceBean devicBean) {
            BaseBleActivity.this.onComposDataStatus(srcType, addr, devicBean);
        }

        @Override
        public void onGroupStatus(byte srcType, byte[] addr, byte status, byte op, DeviceBean deviceBean) {
            BaseBleActivity.this.onGroupStatus(srcType, addr, status, op, deviceBean);
        }

        @Override
        public void onOnoffStatus(byte srcType, byte[] addr, byte status, byte onoff) {
            BaseBleActivity.this.onOnoffStatus(srcType, addr, status, onoff);
        }

        @Override
        public void onLevelStatus(byte srcType, byte[] addr, byte status, short lightness) {
            BaseBleActivity.this.onLevelStatus(srcType, addr, status, lightness);
        }

        @Override
        public void onCTLStatus(byte srcType, byte[] addr, byte status, short lightness, short color, short uv) {
            BaseBleActivity.this.onCTLStatus(srcType, addr, status, lightness, color, uv);
        }

        @Override
        public void onHSLStatus(byte srcType, byte[] addr, byte status, short lightness, short hue, short sat) {
            BaseBleActivity.this.onHSLStatus(srcType, addr, status, lightness, hue, sat);
        }

        @Override
        public void onSceneRegStoreStatus(byte srcType, byte[] addr, byte status, byte sid, byte updateflag) {
            BaseBleActivity.this.onSceneRegStoreStatus(srcType, addr, status, sid, updateflag);
        }

        @Override
        public void onSceneRegDeleteStatus(byte srcType, byte[] addr, byte status, byte sid, byte result) {
            BaseBleActivity.this.onSceneRegDeleteStatus(srcType, addr, status, sid, result);
        }

        @Override
        public void onSceneRegStatus(byte srcType, byte[] addr, byte status, byte scenestatus,
                                     List<Integer> list) {
            BaseBleActivity.this.onSceneRegStatus(srcType, addr, status, scenestatus, list);
        }

        @Override
        public void onSceneRecallStatus(byte srcType, byte[] addr, byte status, byte sid, byte result) {
            BaseBleActivity.this.onSceneRecallStatus(srcType, addr, status, sid, result);
        }

        @Override
        public void onDeviceExited(byte srcType, byte[] addr, byte status) {
            BaseBleActivity.this.onDeviceExited(srcType, addr, status);
        }

        @Override
        public void onDeviceDeleted(byte srcType, byte[] addr, byte status) {
            BaseBleActivity.this.onDeviceDeleted(srcType, addr, status);
        }

        @Override
        public void onDeviceRebooted(byte srcType, byte[] addr, byte status) {
            BaseBleActivity.this.onDeviceRebooted(srcType, addr, status);
        }

        @Override
        public void onMeshNameChanged(byte srcType, byte[] addr, byte status, String meshName) {
            BaseBleActivity.this.onMeshNameChanged(srcType, addr, status, meshName);
        }

        @Override
        public void onDeviceNameChanged(byte srcType, byte[] addr, byte status, String deviceName) {
            BaseBleActivity.this.onDeviceNameChanged(srcType, addr, status, deviceName);
        }

        @Override
        public void onGroupNameChanged(byte srcType, byte[] addr, byte status, int groupId, String newGroupName) {
            BaseBleActivity.this.onGroupNameChanged(srcType, addr, status, groupId, newGroupName);
        }

        @Override
        public void onUnitNameChanged(byte srcType, byte[] addr, byte status, int unitId, String unitName) {
            BaseBleActivity.this.onUnitNameChanged(srcType, addr, status, unitId, unitName);
        }

        @Override
        public void onGroupManagementStatusChanged(int status) {
            BaseBleActivity.this.onGroupManagementStatusChanged(status);
        }

        @Override
        public void onVendorDataReceived(byte srcType, byte[] addr, short type, byte[] msg) {
            BaseBleActivity.this.onVendorDataReceived(srcType, addr, type, msg);
        }

        @Override
        public void onJoinMethodAutoSelect(int join_method, int join_status) {
            BaseBleActivity.this.onJoinMethodAutoSelect(join_method, join_status);
        }

        @Override
        public void onBluetoothAdapterChanged(int status) {
            BaseBleActivity.this.onBluetoothAdapterChanged(status);
        }

        @Override
        public void onLightnessRangeChanged(byte srcType, byte[] addr, byte status, short min, short max) {
            BaseBleActivity.this.onLightnessRangeChanged(srcType, addr, status, min, max);
        }

        @Override
        public void onSensorSettingChanged(byte srcType, byte[] addr, byte status, byte property,
                                           byte sensorSettingProperty, short period, DeviceBean.SensorCadence cadence) {
            BaseBleActivity.this.onSensorSettingChanged(srcType, addr, status, property, sensorSettingProperty, period, cadence);
        }

        @Override
        public void onSensorLuxTargetChanged(byte srcType, byte[] addr, byte status, byte cadenceDivisor,
                                             int yellowTarget, int greenTarget) {
            BaseBleActivity.this.onSensorLuxTargetChanged(srcType, addr, status, cadenceDivisor, yellowTarget, greenTarget);
        }

        @Override
        public void onAstroStatus(byte srcType, byte[] addr, byte status, byte longitudeDegree,
                                  byte longitudeMinute, float longitudeSeconds, float lantitudeDegree, byte pointState) {
            BaseBleActivity.this.onAstroStatus(srcType, addr, status, longitudeDegree, longitudeMinute,
                    longitudeSeconds, lantitudeDegree, pointState);
        }

        @Override
        public void onAstroRegStatus(byte srcType, byte[] addr, byte status, List<DeviceBean.AstroClock> clocks) {
            BaseBleActivity.this.onAstroRegStatus(srcType, addr, status, clocks);
        }

        @Override
        public void onClientControlTargetStatus(byte srcType, byte[] addr, byte type, byte targetType,
                                                byte[] target) {
            BaseBleActivity.this.onClientControlTargetStatus(srcType, addr, type, targetType, target);
        }

        @Override
        public void onTimeStatus(byte srcType, byte[] addr, byte status, int year_month, int day, int hour_minute, int second_week,
                                 int millisecond, int lunar_year, int lunar_month) {
            BaseBleActivity.this.onTimeStatus(srcType, addr, status, year_month, day, hour_minute, second_week,
                    millisecond, lunar_year, lunar_month);
        }

        @Override
        public void onScheduleStatus(byte srcType, byte[] addr, byte busy) {
            BaseBleActivity.this.onScheduleStatus(srcType, addr, busy);
        }

        @Override
        public void onChannelConfigStatus(byte srcType, byte[] addr, int id, int channelNum, List<MeshFunc.ChannelConfigParameter> list) {
            BaseBleActivity.this.onChannelConfigStatus(srcType, addr, id, channelNum, list);
        }

        @Override
        public void onHomeidShareSendResult(String homeId, int result) {
            BaseBleActivity.this.onHomeidShareSendResult(homeId, result);
        }

        @Override
        public void onChannelMsgReceived(String method, byte channel_id, byte[] channel_msg) {
            BaseBleActivity.this.onChannelMsgReceived(method, channel_id, channel_msg);
        }

        @Override
        public void onPingStatusVendorHandler(DeviceBean deviceBean, byte type, short dataOffset, byte[] data, int len) {
            BaseBleActivity.this.onPingStatusVendorHandler(deviceBean, type, dataOffset, data, len);
        }

        @Override
        public void onIpSettingGet(byte srcType, byte[] addr, byte[] ipSetting) {
            BaseBleActivity.this.onIpSettingGet(srcType, addr, ipSetting);
        }

        @Override
        public void onIpSetStatus(byte srcType, byte[] addr, byte status) {
            BaseBleActivity.this.onIpSetStatus(srcType, addr, status);
        }

        @Override
        public void onIpCurrentGet(byte srcType, byte[] addr, byte[] ipCurrent) {
            BaseBleActivity.this.onIpCurrentGet(srcType, addr, ipCurrent);
        }

        @Override
        public void onLowPowerDeviceFound(String btAddr, int appid, int uuidVer1, int uuidVer2, int companyId, int productId, int lpnInfo) {
            BaseBleActivity.this.onLowPowerDeviceFound(btAddr, appid, uuidVer1, uuidVer2, companyId, productId, lpnInfo);
        }

        @Override
        public void onDbgInfo(DeviceBean deviceBean) {
            BaseBleActivity.this.onDbgInfo(deviceBean);
        }

        @Override
        public void onDataGenerated(byte[] mac) {
            BaseBleActivity.this.onDataGenerated(mac);
        }

        @Override
        public void onSensorMotionActiveLimit(byte srcType, byte[] addr, byte reportStatus,
                                              List<MeshFunc.MotionActiveLimit> limits) {
            BaseBleActivity.this.onSensorMotionActiveLimit(srcType, addr, reportStatus, limits);
        }

        @Override
        public void onSensorMotionStepSettingChanged(byte srcType, byte[] addr, byte status, byte state, int expecitationTime, short sensorMode, int target, int enter, int exit, int expNearTime, int expFarTime, int sensorAdjust, int farTime) {
            // Logs before forwarding, and the 13-parameter handler logs again, so each such event
            // writes two log lines.
            LogUtils.e("54、==>>> onSensorMotionStepSettingChanged");
            BaseBleActivity.this.onSensorMotionStepSettingChanged(srcType, addr, status, state, expecitationTime,
                    sensorMode, target, enter, exit, expNearTime, expFarTime, sensorAdjust, farTime);
        }

        // Forwards to the four-argument onSensorDataReceived, which logs the payload as hex; the
        // overload that also takes a length is a separate method.
        @Override
        public void onSensorDataReceived(byte srcType, byte[] addr, byte sensorProperty, byte[] msg) {
            BaseBleActivity.this.onSensorDataReceived(srcType, addr, sensorProperty, msg);
        }

    };

    //回调 mesh 数据改变
    @Override
    public void onMeshStatusChanged(int status, String addr) {
        // Early return also skips the rejoin in case 5 and the mesh-name push in case 6, so those
        // effects are lost for events that arrive while optimizing.
        if (bleOptimizing) return;
        LogUtils.e("9、==>>> mesh 状态改变回调 " + status);
        // Codes without a case, such as 10, fall to default and do nothing. The codes that change
        // state are 5, 6, 7 and 13; the others only log.
        switch (status) {
            case 0:
                LogUtils.d("==>> mesh扫描中");
                break;
            case 1:
                LogUtils.d("==>> mesh连接中");
                break;
            case 2:
                LogUtils.d("==>> mesh 重新连接中");
                break;
            case 3:
                LogUtils.d("==>> mesh 连接完成");
                break;
            case 4:
                LogUtils.d("==>> mesh 连接好了");
                break;
            case 5:
                LogUtils.d("==>> mesh 连接断开 是否连接：" + BaseApplication.needReJoin);
                // Empties the library's device list in place, so the count logged under case 8
                // starts from zero after a disconnect.
                MeshService.getInstance().API_get_list().clear();
                // The flag is cleared before API_auto_join_mesh is called, so a second disconnect
                // does not trigger another automatic join until status 13 sets it to true again.
                if (BaseApplication.needReJoin) {
                    BaseApplication.needReJoin = false;
                    LogUtils.e("BaseBle自动连接");
                    MeshService.getInstance().API_auto_join_mesh();
                }
                break;
            case 6:
                // isUpdateMeshName is set by onDeviceAddStatus; checking and clearing it here
                // makes the name push happen once per device addition, not on every status 6.
                if (BaseApplication.isUpdateMeshName) {
                    BaseApplication.isUpdateMeshName = false;
                    // Falls back to the name saved by MySPUtils.getOnAddMeshName when the
                    // in-memory name is empty, which also covers a null value since
                    // TextUtils.isEmpty treats null as empty.
                    if (TextUtils.isEmpty(BaseApplication.MESH_NAME)) {
                        BaseApplication.MESH_NAME = MySPUtils.getOnAddMeshName();
                    }
                    // Sends the name to the broadcast address with an "m_" prefix, encoded as
                    // UTF-8; for a MESH_NAME of "Home" the bytes sent are those of "m_Home".
                    MeshService.getInstance().meshNameSet(MeshService.broadcast_addr,
                            Util.toUtf8("m_" + BaseApplication.MESH_NAME),
                            (byte) 0x00);
                }
                LogUtils.d("==>> mesh 已经加入了mesh");
                break;
            case 7:
                LogUtils.d("==>> mesh mesh发生改变 需要刷新设备");
                // Pings every device so their states are reported again after the library signals
                // that the mesh changed.
                MeshService.getInstance().pingAll();
                break;
            case 8:
                // Log only; it reads the device count and list size from MeshService so the two
                // can be compared when the list changes.
                LogUtils.d("==>>> mesh mesh的设备列表发生改变 devNum: " + MeshService.getInstance().API_get_dev_num() + " size: "
                        + MeshService.getInstance().API_get_list().size() + " status: " + status + " addr: " + addr);
                break;
            case 9:
                LogUtils.d("==>> mesh 密码错误");
                break;
            case 11:
                LogUtils.d("==>> mesh Peripheral");
                break;
            case 12:
                LogUtils.d("==>> mesh连接失败");
                break;
            case 13:
                LogUtils.d("==>> mesh开始连接");
                // Arms the automatic rejoin used by case 5, so a disconnect after a connection
                // attempt has started leads to one API_auto_join_mesh call.
                BaseApplication.needReJoin = true;
                break;
            default:
                break;
        }


    }

    //添加mesh状态
    @Override
    public void onDeviceAddStatus(String addr, int status) {
        // Sets the flag for any address and any status value, including failures; the mesh name is
        // then pushed on the next status 6 in onMeshStatusChanged.
        BaseApplication.isUpdateMeshName = true;
        LogUtils.e("10、==>>> onDeviceAddStatus");
    }

    //组合数据状态的回调
    @Override
    public void onComposDataStatus(byte srcType, byte[] addr, DeviceBean devicBean) {
        LogUtils.e("11、==>>> onComposDataStatus");
    }

    //组数据状态的回调
    @Override
    public void onGroupStatus(byte srcType, byte[] addr, byte status, byte op, DeviceBean deviceBean) {
        LogUtils.e("12、==>>> onGroupStatus");
    }


    @Override
    public void onOnoffStatus(byte srcType, byte[] addr, byte status, byte onoff) {
        LogUtils.e("13、==>>> onOnoffStatus");
    }

    @Override
    public void onLevelStatus(byte srcType, byte[] addr, byte status, short lightness) {
        LogUtils.e("14、==>>> onLevelStatus");
    }

    @Override
    public void onCTLStatus(byte srcType, byte[] addr, byte status, short lightness, short color, short uv) {
        LogUtils.e("15、==>>> onCTLStatus");
    }

    @Override
    public void onHSLStatus(byte srcType, byte[] addr, byte status, short lightness, short hue, short sat) {
        LogUtils.e("16、==>>> onHSLStatus");
    }

    @Override
    public void onSceneRegStoreStatus(byte srcType, byte[] addr, byte status, byte sid, byte updateflag) {
        LogUtils.e("17、==>>> onSceneRegStoreStatus");
    }

    @Override
    public void onSceneRegDeleteStatus(byte srcType, byte[] addr, byte status, byte sid, byte result) {
        LogUtils.e("18、==>>> onSceneRegDeleteStatus");
    }

    @Override
    public void onSceneRegStatus(byte srcType, byte[] addr, byte status, byte scenestatus,
                                 List<Integer> list) {
        LogUtils.e("19、==>>> onSceneRegStatus");
    }

    @Override
    public void onSceneRecallStatus(byte srcType, byte[] addr, byte status, byte sid, byte result) {
        LogUtils.e("20、==>>> onSceneRecallStatus");
    }

    @Override
    public void onDeviceExited(byte srcType, byte[] addr, byte status) {
        LogUtils.e("21、==>>> onDeviceExited");
    }

    @Override
    public void onDeviceDeleted(byte srcType, byte[] addr, byte status) {
        LogUtils.e("22、==>>> onDeviceDeleted");
    }

    @Override
    public void onDeviceRebooted(byte srcType, byte[] addr, byte status) {
        LogUtils.e("23、==>>> onDeviceRebooted");
    }


    @Override
    public void onMeshNameChanged(byte srcType, byte[] addr, byte status, String meshName) {
        LogUtils.e("24、==>>> onMeshNameChanged");
    }

    @Override
    public void onDeviceNameChanged(byte srcType, byte[] addr, byte status, String deviceName) {
        LogUtils.e("25、==>>> onDeviceNameChanged");
        LogUtils.e("DeviceName == >> " + deviceName);
    }

    @Override
    public void onGroupNameChanged(byte srcType, byte[] addr, byte status, int groupId, String newGroupName) {
        LogUtils.e("26、==>>> onGroupNameChanged");
    }

    @Override
    public void onUnitNameChanged(byte srcType, byte[] addr, byte status, int unitId, String unitName) {
        LogUtils.e("27、==>>> onUnitNameChanged");
        LogUtils.e("name == >> " + unitName);
    }

    //组操作的执行状态
    @Override
    public void onGroupManagementStatusChanged(int status) {
        LogUtils.e("28、==>>> onGroupManagementStatusChanged" + "   status = " + status);
    }


    @Override
    public void onVendorDataReceived(byte srcType, byte[] addr, short type, byte[] msg) {
        LogUtils.e("29、==>>> onVendorDataReceived");
    }

    @Override
    public void onJoinMethodAutoSelect(int join_method, int join_status) {
        LogUtils.e("30、==>> 连接方法自动选择 ");
    }

    /**
     * Reacts to adapter state codes from BluetoothAdapter; other states, such as STATE_TURNING_ON,
     * only reach the log line.
     */
    @Override
    public void onBluetoothAdapterChanged(int status) {
        LogUtils.e("31、==>>> onBluetoothAdapterChanged");
        if (BluetoothAdapter.STATE_TURNING_OFF == status) {
            // Disarms the automatic rejoin, so a status 5 reported while the adapter shuts down
            // does not call API_auto_join_mesh.
            BaseApplication.needReJoin = false;
        } else if (BluetoothAdapter.STATE_OFF == status) {
            // Re-runs the adapter check, which finds the adapter disabled and shows the system
            // enable dialog again.
            openBluetooth();
        } else if (BluetoothAdapter.STATE_ON == status) {
            LogUtils.d("==>> 蓝牙已经开启...");
        }
    }

    @Override
    public void onLightnessRangeChanged(byte srcType, byte[] addr, byte status, short min, short max) {
        LogUtils.e("32、==>>> onLightnessRangeChanged");
    }

    @Override
    public void onSensorSettingChanged(byte srcType, byte[] addr, byte status, byte property,
                                       byte sensorSettingProperty, short period, DeviceBean.SensorCadence cadence) {
        LogUtils.e("33、==>>> onSensorSettingChanged");
    }

    @Override
    public void onSensorMotionStepSettingChanged(byte srcType, byte[] addr, byte status, byte state,
                                                 int expecitationTime, int target, int enter, int exit,
                                                 int sensitivity, int mode) {
        LogUtils.e("34、==>>> onSensorMotionStepSettingChanged");
    }

    @Override
    public void onSensorLuxTargetChanged(byte srcType, byte[] addr, byte status, byte cadenceDivisor,
                                         int yellowTarget, int greenTarget) {
        LogUtils.e("35、==>>> onSensorLuxTargetChanged");
    }

    @Override
    public void onSensorDataReceived(byte srcType, byte[] addr, byte sensorData, byte[] sensorMessage, int length) {
        LogUtils.e("36、==>>> onSensorDataReceived");
    }

    @Override
    public void onAstroStatus(byte srcType, byte[] addr, byte status, byte longitudeDegree,
                              byte longitudeMinute, float longitudeSeconds, float lantitudeDegree, byte pointState) {
        LogUtils.e("37、==>>> onAstroStatus");
    }

    @Override
    public void onAstroRegStatus(byte srcType, byte[] addr, byte status, List<DeviceBean.AstroClock> clocks) {
        LogUtils.e("38、==>>> onAstroRegStatus");
    }

    @Override
    public void onClientControlTargetStatus(byte srcType, byte[] addr, byte type, byte targetType,
                                            byte[] target) {
        // Byte arrays are passed through GsonUtils.toJson so the address and target show as JSON
        // number arrays instead of array identities.
        LogUtils.e("39、==>>> onClientControlTargetStatus", "srcType :" + srcType, "addr :" + GsonUtils.toJson(addr), "status :" + type, "controlType :" + targetType, "controlTarget :" + GsonUtils.toJson(target));
    }


    @Override
    public void onTimeStatus(byte srcType, byte[] addr, byte status, int year_month, int day, int hour_minute, int second_week,
                             int millisecond, int lunar_year, int lunar_month) {
        LogUtils.e("40、==>>> onTimeStatus");
    }

    @Override
    public void onScheduleStatus(byte srcType, byte[] addr, byte busy) {
        LogUtils.e("41、==>>> onScheduleStatus");
    }

    @Override
    public void onScheduleList(byte srcType, byte[] addr, List<MeshFunc.ScheduleParameter> parameters) {
        LogUtils.e("42、==>>> onScheduleList");
    }


    @Override
    public void onChannelConfigStatus(byte srcType, byte[] addr, int id, int channelNum, List<MeshFunc.ChannelConfigParameter> list) {
        LogUtils.e("43、==>>> onChannelConfigStatus");
    }

    @Override
    public void onHomeidShareSendResult(String homeId, int result) {
        LogUtils.e("44、==>>> onHomeidShareSendResult");
    }

    @Override
    public void onChannelMsgReceived(String method, byte channel_id, byte[] channel_msg) {
        LogUtils.e("45、==>>> onChannelMsgReceived");
    }

    @Override
    public void onPingStatusVendorHandler(DeviceBean deviceBean, byte type, short dataOffset, byte[] data, int len) {
        LogUtils.e("46、==>>> onPingStatusVendorHandler");
        // Routing is by type first. A value of -2 always goes to the Tuya handler.
        // deviceBean.appId is read only when type is not -2, and -3834 sends it to the J2
        // handler. Any other report is only logged.
        if (-2 == type) {
            // Hands the data offset, buffer and length unchanged to the VendorTuya singleton,
            // which does the parsing.
            VendorTuya.getInstance().tuyaPingStatus(deviceBean, dataOffset, data, len);
        } else if (-3834 == deviceBean.appId) {
            // Same arguments go to the VendorJ2 singleton; the return value of neither vendor
            // handler is used here.
            VendorJ2.getInstance().j2PingStatus(deviceBean, dataOffset, data, len);
        }
    }

    @Override
    public void onIpSettingGet(byte srcType, byte[] addr, byte[] ipSetting) {
        LogUtils.e("47、==>>> onIpSettingGet ");
    }

    @Override
    public void onIpSetStatus(byte srcType, byte[] addr, byte status) {
        LogUtils.e("48、==>>> onIpSetStatus");
    }

    @Override
    public void onIpCurrentGet(byte srcType, byte[] addr, byte[] ipCurrent) {
        LogUtils.e("49、==>>> onIpCurrentGet");
    }

    @Override
    public void onLowPowerDeviceFound(String btAddr, int appid, int uuidVer1, int uuidVer2, int companyId, int productId, int lpnInfo) {
        // Each field is logged as its own argument with a label; uuidVer1 and uuidVer2 appear as
        // verMajor and verMinor, and lpnInfo appears as apperance.
        LogUtils.e("50、==>>> onLowPowerDeviceFound",
                "btAddr:" + btAddr,
                "appid:" + appid,
                "verMajor:" + uuidVer1,
                "verMinor:" + uuidVer2,
                "companyId:" + companyId,
                "productId:" + productId,
                "apperance:" + lpnInfo);
    }

    @Override
    public void onDbgInfo(DeviceBean deviceBean) {
        LogUtils.e("51、==>>> onDbgInfo");
    }

    @Override
    public void onDataGenerated(byte[] mac) {
        LogUtils.e("52、==>>> onDataGenerated");
    }

    @Override
    public void onSensorMotionActiveLimit(byte srcType, byte[] addr, byte reportStatus,
                                          List<MeshFunc.MotionActiveLimit> limits) {
        // The whole limits list is serialized to JSON in one log entry, so it reads as an empty
        // array when the list is empty.
        LogUtils.e("53、==>>> onSensorMotionActiveLimit ", "limits :" + GsonUtils.toJson(limits));
    }

    @Override
    public void onSensorMotionStepSettingChanged(byte srcType, byte[] addr, byte status, byte state, int expecitationTime, short sensorMode, int target, int enter, int exit, int expNearTime, int expFarTime, int sensorAdjust, int farTime) {
        // Log labels differ from parameter names: expecitationTime is shown as step1Time,
        // sensorMode as funcion, target and enter and exit as step1Level and its two parameters,
        // and the remaining values as step2 and final settings.
        LogUtils.e("54、==>>> onSensorMotionStepSettingChanged", "status ：" + status, "enable ：" + state,
                "step1Time ：" + expecitationTime, "funcion ：" + sensorMode, "step1Level ：" + target,
                "step1Para1 ：" + enter, "step1Para2 ：" + exit, "step2Time ：" + expNearTime,
                "step2Level ：" + expFarTime, "finalLevel ：" + sensorAdjust, "offDuration ：" + farTime);

    }

    @Override
    public void onSensorDataReceived(byte srcType, byte[] addr, byte sensorProperty, byte[] msg) {
        // Payload bytes are turned into a hex string by Util.byte2HexStr so the raw sensor data
        // stays readable in the log.
        LogUtils.e("55、==>>> onSensorDataReceived", "sensorProperty:" + sensorProperty,
                "data :" + Util.byte2HexStr(msg));
    }

    //是否连接 mesh
    @Override
    public boolean isConnectMesh() {
        // Reports the library's current connection state straight from MeshService on each call;
        // nothing is cached in this class.
        return MeshService.getInstance().API_get_connection_status();
    }

    /**
     * 获取设备[ 虚拟地址 ]
     */
    private byte[] getDevVaddr(String pid) {
        return new byte[6];
    }


    @Override
    public void onHomeidFound(String homeId, String name) {
        // Only logs the home id and name found during scanning; subclasses override it to keep or
        // show them.
        LogUtils.e("1、homeId ==>" + homeId + "   name ==>" + name);
    }

    @Override
    public void onConnectableDeviceFound(BluetoothDevice bluetoothDevice) {
        // Default does nothing with the found device beyond a log entry.
        LogUtils.e("2、==>>> onConnectableDeviceFound");
    }

    @Override
    public void onDiscoverableDeviceFound(BluetoothDevice bluetoothDevice, int rssi, int cidPid, int level, int appearance) {
        // The RSSI, cidPid, level and appearance values are dropped here; a subclass override must
        // read them if scan results matter.
        LogUtils.e("3、==>>> onDiscoverableDeviceFound");
    }

    @Override
    public void onHomeidDeviceFound(String macAddress, int rssi) {
    }

    @Override
    public void onProvisionDeviceCapbility(int numEl, int algo, int oobInfo) {
        // Element count, algorithm and OOB information from provisioning are only logged by
        // default.
        LogUtils.e("5、==>>> onProvisionDeviceCapbility");
    }

    @Override
    public void onLogLevelGet(byte[] devAddr, byte level) {
        LogUtils.e("6、==>>> onLogLevelGet");

    }

    @Override
    public void onLogLevelStatus(byte[] devAddr, byte log_level) {
        LogUtils.e("7、==>>> onLogLevelStatus");

    }

    @Override
    public void onLogDataFinish() {
        LogUtils.e("8、==>>> onLogDataFinish");
    }

    /**
     * Left empty, so raw data events are silently dropped unless a subclass overrides this method.
     */
    @Override
    public void onDataReceived(final byte srcType, final byte[] addr, final boolean data) {
    }

    /**
     * Empty as well; advertise state changes have no default effect and leave no log entry.
     */
    @Override
    public void onAdvertiseCallback(final int state) {
    }
}
