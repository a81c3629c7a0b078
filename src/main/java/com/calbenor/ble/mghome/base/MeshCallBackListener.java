package com.calbenor.ble.mghome.base;

import android.bluetooth.BluetoothDevice;

import com.ralrirex.connectedmesh.lib.MeshFunc;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.List;

/**
 * There are no default methods, so an implementer must define every callback, including the ones
 * it ignores.
 */
public interface MeshCallBackListener {
    void onLevelStatus(byte status, byte[] byteAttr, byte addr, short intensity);

    void onOnoffStatus(byte status, byte[] byteAttr, byte addr, byte on);

    /**
     * The date and time arrive as separate ints, one per field, including a weekday.
     */
    void onTimeStatus(byte status, byte[] byteAttr, byte addr, int year, int month, int day, int week, int hour, int minute, int second);

    void onDeviceNameChanged(byte status, byte[] byteAttr, byte addr, String name);

    void onDeviceRebooted(byte status, byte[] byteAttr, byte addr);

    void onMeshNameChanged(byte status, byte[] byteAttr, byte addr, String name);

    void onScheduleStatus(byte status, byte[] byteAttr, byte addr);

    void onDiscoverableDeviceFound(BluetoothDevice dev, int rssi, int clsId, int vId, int pId);

    void onHSLStatus(byte status, byte[] byteAttr, byte addr, short hue, short sat, short lig);

    void onConnectableDeviceFound(BluetoothDevice dev);

    /**
     * Overloaded by onSensorDataReceived with a trailing int msg. A listener must implement both
     * forms.
     */
    void onSensorDataReceived(byte status, byte[] shortAddress, byte type, byte[] sensorData);

    void onDeviceExited(byte status, byte[] byteAttr, byte addr);

    /**
     * Unlike most callbacks, this one takes a DeviceBean and a ping address, not a status byte and
     * an attribute array.
     */
    void onPingStatusVendorHandler(DeviceBean deviceBean, byte address, short pingAddr, byte[] data, int mode);

    void onDataGenerated(byte[] data);

    void onChannelConfigStatus(byte status, byte[] byteAttr, int attr, int cfg, List<MeshFunc.ChannelConfigParameter> cc);

    void onAstroRegStatus(byte status, byte[] byteAttr, byte addr, List<DeviceBean.AstroClock> clockList);

    void onSceneRegStatus(byte status, byte[] byteAttr, byte addr, byte num, List<Integer> sceneId);

    void onProvisionDeviceCapbility(int numEl, int algo, int oobInfo);

    void onChannelMsgReceived(String file, byte type, byte[] data);

    void onLightnessRangeChanged(byte status, byte[] byteAttr, byte addr, short min, short max);

    /**
     * Mesh status is reported as an int together with a path string.
     */
    void onMeshStatusChanged(int status, String path);

    void onClientControlTargetStatus(byte status, byte[] byteAttr, byte addr, byte targetNum, byte[] targetAddr);

    void onGroupNameChanged(byte status, byte[] byteAttr, byte addr, int groupAddress, String name);

    void onUnitNameChanged(byte status, byte[] byteAttr, byte addr, int unitAddress, String name);

    void onSensorSettingChanged(byte status, byte[] byteAttr, byte addr, byte who, byte setting_prop_id, short payload, DeviceBean.SensorCadence sensorInfo);

    void onHomeidShareSendResult(String addr, int res);

    void onHomeidFound(String name, String mac);

    void onHomeidDeviceFound(String macAddress, int rssi);

    void onBluetoothAdapterChanged(int state);

    void onAdvertiseCallback(int state);

    void onComposDataStatus(byte status, byte[] byteAttr, DeviceBean bean);

    void onGroupStatus(byte status, byte[] byteAttr, byte addr, byte groupOp, DeviceBean bean);

    void onDeviceDeleted(byte status, byte[] byteAttr, byte addr);

    void onDbgInfo(DeviceBean bean);

    void onLowPowerDeviceFound(String macAddress, int rssi, int uart, int gpio, int i2c, int irLock, int sensor);

    void onAstroStatus(byte status, byte[] byteAttr, byte addr, byte on, byte offset, float lat, float lon, byte dst);

    void onCTLStatus(byte status, byte[] byteAttr, byte addr, short lightness, short temperature, short dUV);

    void onSensorMotionActiveLimit(byte status, byte[] mac, byte addr, List<MeshFunc.MotionActiveLimit> limits);

    /**
     * Overloaded by the next method. The longer form adds sensor_id, prop, change_thres and
     * interval, so both need a body.
     */
    void onSensorMotionStepSettingChanged(byte status, byte[] mac, byte addr, byte who, int src, int maxVal, int fir, int firHp, int diff, int secHp);

    void onSensorMotionStepSettingChanged(byte status, byte[] mac, byte addr, byte who, int sensor_id, short prop, int max_value, int firstOrder, int firstOrderHp, int diffValue, int secondOrderHp, int change_thres, int interval);

    void onSensorLuxTargetChanged(byte status, byte[] mac, byte addr, byte who, int luxTarget, int size);

    void onLogDataFinish();

    void onScheduleList(byte status, byte[] mac, List<MeshFunc.ScheduleParameter> params);

    void onSceneRegStoreStatus(byte status, byte[] mac, byte addr, byte step, byte scene);

    void onSceneRecallStatus(byte status, byte[] mac, byte addr, byte step, byte scene);

    void onSceneRegDeleteStatus(byte status, byte[] mac, byte addr, byte step, byte scene);

    void onLogLevelGet(byte[] mac, byte level);

    void onLogLevelStatus(byte[] mac, byte logGroup);

    void onVendorDataReceived(byte status, byte[] mac, short count, byte[] payload);

    void onSensorDataReceived(byte status, byte[] mac, byte type, byte[] payload, int msg);

    void onIpCurrentGet(byte address, byte[] mac, byte[] address1);

    void onIpSettingGet(byte address, byte[] mac, byte[] address1);

    void onIpSetStatus(byte status, byte[] mac, byte addr);

    void onDataReceived(byte outOfBand, byte[] data, boolean success);

    void onDeviceAddStatus(String address, int errCode);

    void onGroupManagementStatusChanged(int status);

    void onJoinMethodAutoSelect(int joinCode, int respond);
}
