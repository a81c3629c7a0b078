package com.calbenor.ble.mgsmart.base

import android.bluetooth.BluetoothDevice
import com.ralrirex.connectedmesh.lib.MeshFunc
import com.ralrirex.connectedmesh.lib.util.DeviceBean

/**
 * Mesh CallBack
 */
interface MeshCallBackListener {

    /**处理发送广播后返回的结果
     * @param errorcode 错误码
     */
    fun onAdvertiseCallback(errorcode: Int)

    /**
     * Unlike most callbacks below, the address arrives as a String rather than a ByteArray, so the
     * two forms cannot be compared directly.
     */
    fun onMeshStatusChanged(status: Int, addr: String?)

    fun onDataGenerated(data: ByteArray?)

    fun onDataReceived(type: Byte, data: ByteArray?, broadcast_flag: Boolean)

    /**
     * The timestamp arrives as separate Int fields plus a zone value, and any conversion is up to
     * the implementer. The parameter staus keeps that spelling, so named-argument calls must use
     * it.
     */
    fun onTimeStatus(srcType: Byte, addr: ByteArray?, staus: Byte, year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int, dayofWeek: Int, zone: Int)

    fun onHomeidFound(homeid: String?, name: String?, centralAddr: String?)

    fun onHomeidShareSendResult(btAddr: String?, status: Int)


    /**
     * The device is reported only by a String and rssi here. The discovery callbacks below pass a
     * BluetoothDevice instead.
     */
    fun onHomeidDeviceFound(device: String?, rssi: Int)

    fun onChannelMsgReceived(btAddr: String?, channel: Byte, data: ByteArray?)

    /**网状数据接收
     * @param srcType 源类型
     * @param addr 地址
     * @param opcode 命令
     * @param data 数据
     * @param groupList 在群组内的列表
     */
    fun onVendorDataReceived(srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray?, groupList: List<Int>?)

    /**
     * 状态变化回调
     * @param srcType 源类型
     * @param addr 目标地址
     * @param unitIndex 设备ID
     * @param onoff 开关
     * @param groupList 在群组内的列表
     */
    fun onOnoffStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, onoff: Byte, groupList: List<Int>?)

    /**
     * 状态变化回调
     * @param srcType 源类型
     * @param addr 目标地址
     * @param unitIndex 设备ID
     * @param saturation 饱和
     */
    fun onHSLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, hue: Short, saturation: Short)

    /**
     * 状态变化回调
     * @param srcType 源类型
     * @param addr 目标地址
     * @param unitIndex 设备ID
     */
    fun onCTLStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, lightness: Short, temperature: Short, deltaUv: Short)

    /**
     * level设备状态回调
     * @param srcType 源类型
     * @param addr 目标地址
     * @param unitIndex 设备ID
     */
    fun onLevelStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, level: Short)

    /**
     * 场景激活状态回调
     * @param srcType 源类型
     * @param addr 目标地址
     * @param unitIndex 设备ID
     * @param status 状态
     * @param sceneId 场景ID
     */
    fun onSceneRecallStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Int)

    /**
     * 场景注册成功
     * @param srcType 源类型
     * @param addr 目标地址
     * @param unitIndex 设备ID
     * @param status 状态
     * @param sceneList 场景IDS
     */
    fun onSceneRegStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneList: List<Int>?)

    /**
     * 场景保存状态
     * @param srcType 源类型
     * @param addr 目标地址
     * @param unitIndex 设备ID
     * @param status 状态
     * @param sceneId 场景ID
     */
    fun onSceneRegStoreStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte)

    /**
     * 场景删除
     * @param srcType 源类型
     * @param addr 目标地址
     * @param unitIndex 设备ID
     * @param status 状态
     * @param sceneId 场景ID
     */
    fun onSceneRegDeleteStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Byte)

    /**
     * 场景开关状态
     * @param srcType 源类型
     * @param addr 目标地址
     * @param unitIndex 设备ID
     * @param status 状态
     * @param sceneId 场景ID
     */
    fun onSceneToggleStatus(srcType: Byte, addr: ByteArray?, unitIndex: Byte, status: Byte, sceneId: Int)

    /**
     * 群组配置数据返回
     * @param srcType 源类型
     * @param addr 目标地址
     * @param status 状态
     * @param groupId 组ID
     *  @param deviceBean 设备信息
     */
    fun onGroupStatus(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Byte, deviceBean: DeviceBean?)

    /**
     * 设备添加状态变化
     * @param device 设备
     * @param status 状态
     */
    fun onDeviceAddStatus(device: String?, status: Int)

    /**发现特殊设备时回调
     */
    fun onDiscoverableDeviceFound(dev: BluetoothDevice?, rssi: Int, cidPid: Int, level: Int, apperance: Int, extendData: ByteArray?)

    /**
     * Low-power devices come with a String address and version and id fields, but no
     * BluetoothDevice and no rssi.
     */
    fun onLowPowerDeviceFound(btAddr: String?, appid: Int, verMajor: Int, verMinor: Int, companyId: Int, productId: Int, apperance: Int, profileVer: Int)

    /**
     * 发现可连设备时回调，所有扫描到的可连设备
     */
    fun onConnectableDeviceFound(dev: BluetoothDevice?, rssi: Int)


    fun onGroupManagementStatusChanged(status: Int)

    /**
     * 单个设备名称修改
     * @param  srcType 源类型
     * @param  addr 目标地址
     * @param status 状态
     * @param unitId 单元ID
     * @param name 名称
     */
    fun onUnitNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, unitId: Int, name: String?)

    /**
     * 群灯名称修改
     * @param  srcType 源类型
     * @param  addr 目标地址
     * @param status 状态
     * @param groupId 群组ID
     * @param name 群组名称
     */
    fun onGroupNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, groupId: Int, name: String?)

    /**
     * 网络名称修改
     * @param  srcType 源类型
     * @param  addr 目标地址
     * @param status 状态
     * @param name 网络名称
     */
    fun onMeshNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String?)

    /**
     * Mesh设备重启
     * @param  srcType 源类型
     * @param  addr 目标地址
     * @param status 状态
     */
    fun onDeviceRebooted(srcType: Byte, addr: ByteArray?, status: Byte)

    /**
     * Mesh设备退网
     * @param  srcType 源类型
     * @param  addr 目标地址
     * @param status 状态
     */
    fun onDeviceExited(srcType: Byte, addr: ByteArray?, status: Byte)

    /**
     * Mesh设备删除
     * @param  srcType 源类型
     * @param  addr 目标地址
     * @param status 状态
     */
    fun onDeviceDeleted(srcType: Byte, addr: ByteArray?, status: Byte)

    /**
     * dataOffset and len are passed alongside data, so the relevant bytes need not span the whole
     * array.
     */
    fun onPingStatusVendorHandler(deviceBean: DeviceBean?, type: Byte, dataOffset: Short, data: ByteArray?, len: Int)

    /**
     * srcType, status and controlType are nullable here, unlike every other callback, so
     * implementations must handle null before using them.
     */
    fun onClientControlTargetStatus(srcType: Byte?, addr: ByteArray?, status: Byte?, controlType: Byte?, controlTarget: ByteArray?)

    /**
     * 更新自动开灯模式
     */
    fun onAutoOnCheckDynamic(countrolType: Int, target: ByteArray?): Boolean

    fun onProvisionDeviceCapbility(staticOob: Int, inputOobSize: Int, outputOobSize: Int)

    fun onBluetoothAdapterChanged(status: Int)

    fun onBeaconCheck(addr: ByteArray?, mode: Int, interval: Int, powerLevel: Int, advData: ByteArray?)

    fun onBeaconConfig(addr: ByteArray?, status: Int)

    fun onBeaconStart(addr: ByteArray?, status: Int)

    fun onLightDefaultTransitionTimeChanged(srcType: Byte, addr: ByteArray?, status: Byte, time: Int)

    fun onLightnessRangeChanged(srcType: Byte, addr: ByteArray?, status: Byte, min: Short, max: Short)

    /**
     * This carries the same six Int sunrise and sunset values, in the same order, as
     * onDayNightStatus, plus enable and clockType.
     */
    fun onDynamicStatus(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, clockType: Byte, firstDaySunRiseMinute: Int, firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int, summberDaySunSetMinute: Int, winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int)

    fun onAstroStatus(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, zone: Byte, longitude: Float, latitude: Float, clockType: Byte)

    fun onDayNightStatus(srcType: Byte, addr: ByteArray?, status: Byte, firstDaySunRiseMinute: Int, firstDaySunSetMinute: Int, summerDaySunRiseMinute: Int, summberDaySunSetMinute: Int, winterDaySunRiseMinute: Int, winterDaySunSetMinute: Int)

    fun onAstroRegStatus(srcType: Byte, addr: ByteArray?, status: Byte, astroList: List<DeviceBean.AstroClock>?)

    fun onScheduleStatus(srcType: Byte, addr: ByteArray?, staus: Byte)

    /**
     * This is overloaded with the next method. This form takes a part index and a mutable list,
     * while the next takes a read-only list without a part. Both are abstract, so every
     * implementation must supply both.
     */
    fun onScheduleList(srcType: Byte, addr: ByteArray?, part: Int, scheduleList: MutableList<MeshFunc.ScheduleParameter>?)
    fun onScheduleList(srcType: Byte, addr: ByteArray?, scheduleList: List<MeshFunc.ScheduleParameter>?)

    /**
     * This is overloaded with the next method, which adds an offset into data. Both must be
     * implemented.
     */
    fun onSensorDataReceived(srcType: Byte, addr: ByteArray?, sensorProperty: Byte, data: ByteArray?)

    fun onSensorDataReceived(srcType: Byte, addr: ByteArray?, sensorProperty: Byte, data: ByteArray?, offset: Int)

    fun onSensorRawDataReceived(srcType: Byte, addr: ByteArray?, data: ByteArray?)

    fun onComposDataStatus(srcType: Byte, addr: ByteArray?, deviceBean: DeviceBean?)

    fun onDbgInfo(deviceBean: DeviceBean?)

    fun onJoinMethodAutoSelect(status: Int, parameter: Int)

    fun onIpSettingGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?)

    fun onIpCurrentGet(srcType: Byte, addr: ByteArray?, ip: ByteArray?)

    fun onIpSetStatus(srcType: Byte, addr: ByteArray?, status: Byte)

    fun onLogDataFinish()

    /**
     * The level read and the status of a level change arrive on separate callbacks. Both are keyed
     * by addr only, with no srcType.
     */
    fun onLogLevelGet(addr: ByteArray?, level: Byte)
    fun onLogLevelStatus(addr: ByteArray?, status: Byte)

    /**
     * unitIndex and status are Int here, whereas the other status callbacks use Byte.
     */
    fun onChannelConfigStatus(srcType: Byte, addr: ByteArray?, unitIndex: Int, status: Int, channelList: List<MeshFunc.ChannelConfigParameter>?)

    fun onSensorMotionActiveLimit(srcType: Byte, addr: ByteArray?, status: Byte, limits: List<MeshFunc.MotionActiveLimit>?)

    fun onSensorSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, sensorProperty: Byte, onoff: Byte, sensitivity: Short, cadence: DeviceBean.SensorCadence?)


    /**
     * This is overloaded with the next method, which adds funcion, step1Para1 and step1Para2. Both
     * are abstract and must be implemented.
     */
    fun onSensorMotionStepSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, step1Time: Int, step1Level: Int, step2Time: Int, step2Level: Int, finalLevel: Int, offDuration: Int)

    fun onSensorMotionStepSettingChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, step1Time: Int, funcion: Short, step1Level: Int, step1Para1: Int, step1Para2: Int, step2Time: Int, step2Level: Int, finalLevel: Int, offDuration: Int)

    fun onSensorLuxTargetChanged(srcType: Byte, addr: ByteArray?, status: Byte, enable: Byte, targetLux: Int, luxThreshold: Int)

    fun onDeviceNameChanged(srcType: Byte, addr: ByteArray?, status: Byte, name: String?)


}
