// Stand-in for the vendor BLE-mesh library (simulated mesh, no radio): the event callback.
package com.ralrirex.connectedmesh.lib;

import android.bluetooth.BluetoothDevice;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.List;

/**
 * Mesh events; every method is a no-op to override. Where the two apps were written against
 * different library versions both shapes are declared, and the simulation calls both.
 * srcType 1 means addr is a virtual address (DeviceBean.vAddr); status 0 means success.
 * Calls arrive on the main thread.
 */
public abstract class MeshCallback {
    public void onDataReceived(byte type, byte[] data, boolean broadcastFlag) {}
    public void onDataGenerated(byte[] data) {}
    public void onAdvertiseCallback(int errorCode) {}
    public void onMeshStatusChanged(int status, String addr) {}
    public void onBluetoothAdapterChanged(int status) {}
    public void onJoinMethodAutoSelect(int status, int parameter) {}

    public void onHomeidFound(String homeid, String name) {}
    public void onHomeidFound(String homeid, String name, String centralAddr) {}
    public void onHomeidDeviceFound(String device, int rssi) {}
    public void onHomeidShareSendResult(String btAddr, int status) {}
    public void onConnectableDeviceFound(BluetoothDevice dev) {}
    public void onConnectableDeviceFound(BluetoothDevice dev, int rssi) {}
    public void onDiscoverableDeviceFound(BluetoothDevice dev, int rssi, int cidPid, int level, int apperance) {}
    public void onDiscoverableDeviceFound(BluetoothDevice dev, int rssi, int cidPid, int level, int apperance, byte[] extdata) {}
    public void onLowPowerDeviceFound(String btAddr, int appid, int verMajor, int verMinor, int companyId, int productId, int apperance) {}
    public void onLowPowerDeviceFound(String btAddr, int appid, int verMajor, int verMinor, int companyId, int productId, int apperance, int profileVer) {}
    public void onProvisionDeviceCapbility(int staticOob, int inputOobSize, int outputOobSize) {}
    public void onDeviceAddStatus(String addr, int status) {}
    public void onComposDataStatus(byte srcType, byte[] addr, DeviceBean deviceBean) {}

    public void onOnoffStatus(byte srcType, byte[] addr, byte unit, byte onoff) {}
    public void onOnoffStatus(byte srcType, byte[] addr, byte unit, byte onoff, List<Integer> groupList) {}
    public void onLevelStatus(byte srcType, byte[] addr, byte unit, short level) {}
    public void onCTLStatus(byte srcType, byte[] addr, byte unit, short lightness, short temperature, short deltaUv) {}
    public void onHSLStatus(byte srcType, byte[] addr, byte unit, short lightness, short hue, short saturation) {}
    public void onLightnessRangeChanged(byte srcType, byte[] addr, byte status, short min, short max) {}
    public void onLightDefaultTransitionTimeChanged(byte srcType, byte[] addr, byte status, int time) {}
    public void onGroupStatus(byte srcType, byte[] addr, byte status, byte group, DeviceBean deviceBean) {}
    public void onGroupManagementStatusChanged(int status) {}

    public void onSceneRegStoreStatus(byte srcType, byte[] addr, byte unit, byte status, byte sceneId) {}
    public void onSceneRegDeleteStatus(byte srcType, byte[] addr, byte unit, byte status, byte sceneId) {}
    public void onSceneRegStatus(byte srcType, byte[] addr, byte unit, byte status, List<Integer> sceneList) {}
    public void onSceneRecallStatus(byte srcType, byte[] addr, byte unit, byte status, byte sceneId) {}
    public void onSceneRecallStatus(byte srcType, byte[] addr, byte unit, byte status, int sceneId) {}
    public void onSceneToggleStatus(byte srcType, byte[] addr, byte unit, byte status, int sceneId) {}

    public void onDeviceExited(byte srcType, byte[] addr, byte status) {}
    public void onDeviceDeleted(byte srcType, byte[] addr, byte status) {}
    public void onDeviceRebooted(byte srcType, byte[] addr, byte status) {}
    public void onMeshNameChanged(byte srcType, byte[] addr, byte status, String name) {}
    public void onDeviceNameChanged(byte srcType, byte[] addr, byte status, String name) {}
    public void onGroupNameChanged(byte srcType, byte[] addr, byte status, int groupId, String name) {}
    public void onUnitNameChanged(byte srcType, byte[] addr, byte status, int unitId, String name) {}

    public void onVendorDataReceived(byte srcType, byte[] addr, short opcode, byte[] data) {}
    public void onVendorDataReceived(byte srcType, byte[] addr, short opcode, byte[] data, List<Integer> groupList) {}
    public void onPingStatusVendorHandler(DeviceBean deviceBean, byte type, short dataOffset, byte[] data, int len) {}
    public void onChannelMsgReceived(String btAddr, byte channel, byte[] data) {}
    public void onChannelConfigStatus(byte srcType, byte[] addr, int unit, int status, List<MeshFunc.ChannelConfigParameter> channelList) {}
    public void onClientControlTargetStatus(byte srcType, byte[] addr, byte status, byte controlType, byte[] controlTarget) {}
    public boolean onAutoOnCheckDynamic(int controlType, byte[] target) { return false; }

    public void onSensorSettingChanged(byte srcType, byte[] addr, byte status, byte sensorProperty, byte onoff, short sensitivity, DeviceBean.SensorCadence cadence) {}
    public void onSensorLuxTargetChanged(byte srcType, byte[] addr, byte status, byte enable, int targetLux, int luxThreshold) {}
    public void onSensorDataReceived(byte srcType, byte[] addr, byte sensorProperty, byte[] data) {}
    public void onSensorRawDataReceived(byte srcType, byte[] addr, byte[] rawData) {}
    public void onSensorMotionActiveLimit(byte srcType, byte[] addr, byte status, List<MeshFunc.MotionActiveLimit> limits) {}
    public void onSensorMotionStepSettingChanged(byte srcType, byte[] addr, byte status, byte enable, int step1Time, short function,
                                                 int step1Level, int step1Para1, int step1Para2, int step2Time, int step2Level, int finalLevel, int offDuration) {}
    public void onSensorMotionStepSettingChanged(byte srcType, byte[] addr, byte unit, byte status, byte enable, int step1Time, short function,
                                                 int step1Level, int step1Para1, int step1Para2, int step2Time, int step2Level, int finalLevel, int offDuration) {}

    public void onTimeStatus(byte srcType, byte[] addr, byte status, int a, int b, int c, int d, int e, int f, int g) {}
    public void onTimeStatus(byte srcType, byte[] addr, byte status, int year, int month, int day, int hour, int minute, int second,
                             int dayOfWeek, int zone, int runningSecond) {}
    public void onScheduleStatus(byte srcType, byte[] addr, byte status) {}
    public void onScheduleList(byte srcType, byte[] addr, int part, List<MeshFunc.ScheduleParameter> scheduleList) {}
    public void onAstroStatus(byte srcType, byte[] addr, byte status, byte enable, byte zone, float longitude, float latitude, byte clockType) {}
    public void onAstroRegStatus(byte srcType, byte[] addr, byte status, List<DeviceBean.AstroClock> astroList) {}
    public void onDynamicStatus(byte srcType, byte[] addr, byte status, byte enable, byte clockType, int firstDaySunRise, int firstDaySunSet,
                                int summerDaySunRise, int summerDaySunSet, int winterDaySunRise, int winterDaySunSet) {}
    public void onDayNightStatus(byte srcType, byte[] addr, byte status, int firstDaySunRise, int firstDaySunSet,
                                 int summerDaySunRise, int summerDaySunSet, int winterDaySunRise, int winterDaySunSet) {}

    public void onIpSettingGet(byte srcType, byte[] addr, byte[] ip) {}
    public void onIpSetStatus(byte srcType, byte[] addr, byte status) {}
    public void onIpCurrentGet(byte srcType, byte[] addr, byte[] ip) {}
    public void onBeaconConfig(byte[] addr, int status) {}
    public void onBeaconStart(byte[] addr, int status) {}
    public void onBeaconCheck(byte[] addr, int mode, int interval, int powerLevel, byte[] advData) {}
    public void onDbgInfo(DeviceBean deviceBean) {}
    public void onLogLevelGet(byte[] addr, byte level) {}
    public void onLogLevelStatus(byte[] addr, byte status) {}
    public void onLogDataFinish() {}
}
