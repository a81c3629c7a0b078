/*
 * Declares handlers for mesh events: status replies from nodes, device scan results, provisioning
 * and configuration replies, sensor, scene, schedule and vendor data, and Bluetooth adapter or
 * advertising state. Many handlers identify the node by a source type or status byte plus a
 * byte-array address, while others use a MAC or address string, a DeviceBean or a single address
 * byte. As a plain interface without default methods, every handler must be implemented, including
 * both overloads of onSensorDataReceived and onSensorMotionStepSettingChanged.
 */
package com.calbenor.ble.mghome.base;

import android.bluetooth.BluetoothDevice;

import com.ralrirex.connectedmesh.lib.MeshFunc;
import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.List;

public interface MeshCallBackListener {
    /**
     * intensity is a signed Java short, so a value past 32767 arrives negative; widen it with
     * intensity & 0xFFFF to read it as unsigned, for example -1 becomes 65535.
     */
    void onLevelStatus(byte srcType, byte[] addr, byte unit, short intensity);

    void onOnoffStatus(byte srcType, byte[] addr, byte unit, byte on);

    void onTimeStatus(byte srcType, byte[] addr, byte status, int year, int month, int day, int week, int hour, int minute, int second);

    void onDeviceNameChanged(byte srcType, byte[] addr, byte status, String name);

    void onDeviceRebooted(byte srcType, byte[] addr, byte status);

    void onMeshNameChanged(byte srcType, byte[] addr, byte status, String name);

    void onScheduleStatus(byte srcType, byte[] addr, byte status);

    /**
     * Carries the scan rssi and advertised fields, while onConnectableDeviceFound reports only the
     * BluetoothDevice.
     */
    void onDiscoverableDeviceFound(BluetoothDevice dev, int rssi, int cidPid, int level, int appearance);

    /**
     * lightness, hue and saturation need the same & 0xFFFF widening as intensity when a value
     * exceeds 32767.
     */
    void onHSLStatus(byte srcType, byte[] addr, byte unit, short lightness, short hue, short saturation);

    void onConnectableDeviceFound(BluetoothDevice dev);

    void onSensorDataReceived(byte status, byte[] shortAddress, byte type, byte[] sensorData);

    void onDeviceExited(byte srcType, byte[] addr, byte status);

    /**
     * Unlike most callbacks, this one takes a DeviceBean and a data offset, not a source type and
     * an address array.
     */
    void onPingStatusVendorHandler(DeviceBean deviceBean, byte type, short dataOffset, byte[] data, int len);

    void onDataGenerated(byte[] data);

    void onChannelConfigStatus(byte status, byte[] byteAttr, int attr, int cfg, List<MeshFunc.ChannelConfigParameter> cc);

    void onAstroRegStatus(byte status, byte[] byteAttr, byte addr, List<DeviceBean.AstroClock> clockList);

    void onSceneRegStatus(byte status, byte[] byteAttr, byte addr, byte num, List<Integer> sceneId);

    void onProvisionDeviceCapbility(int numEl, int algo, int oobInfo);

    void onChannelMsgReceived(String file, byte type, byte[] data);

    /**
     * min and max are signed shorts too, so widen them with & 0xFFFF before comparing values above
     * 32767.
     */
    void onLightnessRangeChanged(byte srcType, byte[] addr, byte status, short min, short max);

    /**
     * Mesh status is reported as an int together with an address string.
     */
    void onMeshStatusChanged(int status, String addr);

    void onClientControlTargetStatus(byte status, byte[] byteAttr, byte addr, byte targetNum, byte[] targetAddr);

    void onGroupNameChanged(byte srcType, byte[] addr, byte status, int groupAddress, String name);

    void onUnitNameChanged(byte srcType, byte[] addr, byte status, int unitAddress, String name);

    void onSensorSettingChanged(byte status, byte[] byteAttr, byte addr, byte who, byte setting_prop_id, short payload, DeviceBean.SensorCadence sensorInfo);

    void onHomeidShareSendResult(String addr, int res);

    void onHomeidFound(String homeid, String name);

    void onHomeidDeviceFound(String macAddress, int rssi);

    void onBluetoothAdapterChanged(int state);

    void onAdvertiseCallback(int state);

    void onComposDataStatus(byte status, byte[] byteAttr, DeviceBean bean);

    void onGroupStatus(byte status, byte[] byteAttr, byte addr, byte groupOp, DeviceBean bean);

    void onDeviceDeleted(byte srcType, byte[] addr, byte status);

    void onDbgInfo(DeviceBean bean);

    /**
     * Identifies the device only by its Bluetooth address string, with version numbers and IDs
     * passed as separate ints.
     */
    void onLowPowerDeviceFound(String btAddr, int appid, int verMajor, int verMinor, int companyId, int productId, int appearance);

    /**
     * lat and lon are floats, which hold only about seven significant decimal digits.
     */
    void onAstroStatus(byte status, byte[] byteAttr, byte addr, byte on, byte offset, float lat, float lon, byte dst);

    void onCTLStatus(byte srcType, byte[] addr, byte unit, short lightness, short temperature, short dUV);

    void onSensorMotionActiveLimit(byte status, byte[] mac, byte addr, List<MeshFunc.MotionActiveLimit> limits);

    /**
     * This ten-parameter form is followed by a thirteen-parameter overload that adds sensor_id,
     * prop, change_thres and interval and renames the other values.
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

    /**
     * This overload adds an int msg after the payload.
     */
    void onSensorDataReceived(byte status, byte[] mac, byte type, byte[] payload, int msg);

    /**
     * Both IP callbacks pass the address as raw bytes; byte values above 127 arrive negative, for
     * example 192 is -64, so read each with & 0xFF.
     */
    void onIpCurrentGet(byte srcType, byte[] addr, byte[] ip);

    void onIpSettingGet(byte srcType, byte[] addr, byte[] ip);

    void onIpSetStatus(byte status, byte[] mac, byte addr);

    void onDataReceived(byte outOfBand, byte[] data, boolean success);

    void onDeviceAddStatus(String address, int errCode);

    void onGroupManagementStatusChanged(int status);

    void onJoinMethodAutoSelect(int joinCode, int respond);
}
