/*
 * Drives three-in-one climate panels (air conditioning, floor heating, fresh air) over the mesh:
 * each command is built by the serial-port library's panel3Or1 builder and sent through
 * MeshUtil.sendPanel3Or1. updatePanelList keeps a snapshot of online panels, and resetNotifyClock
 * runs a self-rescheduling loop that re-sends the notify interval to them. Incoming vendor data
 * flows from onVendorDataReceived through getDeviceStatus and tcStatus into one cached status bean
 * per address. The single listener is told only about panels in the online snapshot.
 * getStatusParameterAction and parseParameter convert automation actions to and from a flat list
 * of type/value integers.
 */
package com.calbenor.ble.mgsmart.utils.ble

import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.constant.ComfortConst
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.TriadPanelStatusBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.readTriadPanelModel
import com.calbenor.ble.mgsmart.utils.NumUtils
import com.ralrirex.connectedmesh.lib.util.Util
import com.brivirix.device.mg.serialport.MGSerialPort
import com.brivirix.device.mg.serialport.utils.toHexString
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * Shared through the companion's INSTANCE; all list and timer state below lives in that one
 * object, so every caller sees the same panels, timer and cached statuses.
 */
class TriadPanelUtil {

    companion object {
        /**
         * Created on first access under a lock, so concurrent first reads get the same instance.
         */
        val INSTANCE: TriadPanelUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TriadPanelUtil() }

    }

    /**
     * Log tag used by tcStatus.
     */
    private val TAG = "Panel3or1Util"
    /**
     * Values of the first payload byte; onVendorDataReceived matches only TC_STATUS_RET and
     * TC_RET_NOTIFY.
     */
    val TC_STATUS_GET: Byte = 0x00
    val TC_STATUS_RET: Byte = 0x01
    val TC_SET: Byte = 0x02
    val TC_SET_RESULT: Byte = 0x03
    val TC_GET_NOTIFY: Byte = 0x04
    val TC_SET_NOTIFY: Byte = 0x05
    val TC_RET_NOTIFY: Byte = 0x06

    /**
     * TYPE_* codes serve both as the type byte of each status group parsed by tcStatus and as the
     * type entries of the action parameter list, so changing one affects both wire parsing and
     * stored actions.
     */
    val TYPE_PANEL_MODE: Byte = 0x00        //读写 工作模式 ( nibble)，低4bit

    val TYPE_AC_ONOFF: Byte = 0x01          //读写关联空调开关 ( 1 nibble )，低4bit
    val TYPE_AC_MODE: Byte = 0x02           // 读写关联空调模式 (1 nibble byte)，低4bit
    val TYPE_AC_SPEED: Byte = 0x03          // 读写关联空调风速 (1 nibble byte)，低4bit
    val TYPE_AC_TEMPERATURE: Byte = 0x04    // 读写关联空调温度 (1byte)
    val TYPE_AC_VALVE: Byte = 0x05          // 关联空调可读阀门状态 (byte)
    val TYPE_AC_RELAY: Byte = 0x06          // 读写关联空调继电器 (1 nibble byte)

    val TYPE_FH_ONOFF: Byte = 0x07          // 读写关联地暖开关 ( nibble)
    val TYPE_FH_TEMPERATURE: Byte = 0x08    // 读写关联地暖温度 (1byte)
    val TYPE_FH_VALVE: Byte = 0x09          // 关联地暖可读阀门状态 (byte)
    val TYPE_FH_RELAY: Byte = 0x0A          // 读写关联地暖继电器 (1 nibble byte)
    val TYPE_FH_PROTECT_TEMP: Byte = 0x0B   // 读写关联地暖防冻温度 =env temp

    val TYPE_FA_ONOFF: Byte = 0x0C          // 读写关联新风开关 (1 nibble)
    val TYPE_FA_SPEED: Byte = 0x0D          // 读写关联新风风速 (1 nibble byte)
    val TYPE_FA_RELAY: Byte = 0x0E          // 读写关联新风继电器 (1 nibble byte)

    val TYPE_COMP_TEMP: Byte = 0x0F         // 只读电池补偿后温度
    val TYPE_ENV_TEMP: Byte = 0x10          // 只读环境温度
    val TYPE_ENV_HUMIDITY: Byte = 0x11      // 只读环境湿度

    val TYPE_LOW_TEMP: Byte = 0x12          // 只读低温断电温度
    val TYPE_BG_DURATION: Byte = 0x13       //  自动熄灭时间
    val TYPE_BG_LIGHTNESS: Byte = 0x14      // 按键背光亮度


    /**
     * Used both as the interval sent by setNotifyTime and as the delay before resetNotifyClock
     * repeats, so panels get a fresh interval once per period.
     */
    private val NOTIFY_CLOCK_TIME = 300     // 通知时间间隔 s,用于重置mesh tx-notify

    /**
     * Only one listener is held; setNotifyListener replaces it and stopNotifies or recycle clears
     * it.
     */
    private var mPanelNotifyListener: ITriadPanelStatusListener? = null
    /**
     * Holds the running notify timer; it is disposed before a new one is stored so only one loop
     * runs.
     */
    private var mNotifyDisposable: Disposable? = null
    /**
     * Full list from the last updatePanelList, offline entries included; the timer walks it under
     * its own lock because iterating a synchronized list is not atomic.
     */
    private val mNotifyPanelList = Collections.synchronizedList(mutableListOf<MGDeviceBean>())
    /**
     * Online panels from the previous updatePanelList; used to diff the next update and to look up
     * a device before notifying the listener.
     */
    private val mOnlinePanels = mutableListOf<MGDeviceBean>()
    /**
     * One status bean per address, created on demand by getDeviceStatus and kept until recycle.
     */
    private val mStatusList = Collections.synchronizedList(mutableListOf<TriadPanelStatusBean>())


    /**
     * 根据时间间隔，定时刷新所有的notify接收时间
     */
    fun resetNotifyClock() {
        // Without this, each call would add another loop and panels would be written to several
        // times per period.
        mNotifyDisposable?.dispose()
        // just(0) emits at once, so the interval goes out immediately on subscription; then the
        // 300 s delay runs and completion calls this method again on the main thread, repeating
        // until disposed.
        mNotifyDisposable = Observable.just(0).doOnNext {
            val bs = MGSerialPort.instance.forick.panel3Or1().setNotifyTime(NOTIFY_CLOCK_TIME)
            // updatePanelList may clear and refill this list while the timer fires.
            synchronized(mNotifyPanelList) {
                mNotifyPanelList.forEach {
                    // Online state is checked at each tick, so a panel that went offline since the
                    // last update is skipped.
                    if (!it.isOffline()) {
                        MeshUtil.instance.sendPanel3Or1(bs, it)
                    }
                }
            }
        }.delay(NOTIFY_CLOCK_TIME.toLong(), TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                resetNotifyClock()
            }.subscribe()
    }

    /**
     * 刷新温控面板的状态
     */

    fun refreshPanelStatus(devList: List<MGDeviceBean>) {
        // Asks each online panel for its current state; any reply is handled asynchronously by
        // onVendorDataReceived.
        val nowState = MGSerialPort.instance.forick.panel3Or1().getNowState()
        devList.forEach {
            if (!it.isOffline()) {
                MeshUtil.instance.sendPanel3Or1(nowState, it)
            }
        }
    }

    fun refreshPanelStatus(dev: MGDeviceBean) {
        val nowState = MGSerialPort.instance.forick.panel3Or1().getNowState()
        if (!dev.isOffline()) {
            MeshUtil.instance.sendPanel3Or1(nowState, dev)
        }
    }

    /**
     * 关注工作模式改变，开关机状态
     */
    fun setNotifyListener(listener: ITriadPanelStatusListener) {
        mPanelNotifyListener = listener
    }

    /**
     * Diffs the new list against the previous online snapshot. Example: previous A, B; new list A
     * online, B offline, C online gives online A, C, newDev C, offLine B, so B is sent interval 0,
     * the loop restarts and C is queried.
     */
    fun updatePanelList(deviceList: List<MGDeviceBean>) {
        mNotifyPanelList.clear()
        mNotifyPanelList.addAll(deviceList)
        // Online state is taken from the newly passed list, not from the stored snapshot.
        val online = mNotifyPanelList.filter { !it.isOffline() }
        val newDev = online.filter {
            !mOnlinePanels.any { old ->
                old.address == it.address
            }
        }
        val offLine = mOnlinePanels.filter { old ->
            !online.any {
                it.address == old.address
            }
        }
        // Panels no longer online get interval 0 via removeNotify.
        if (offLine.isNotEmpty()) {
            removeNotify(offLine)
        }
        if (newDev.isNotEmpty()) {
            LogUtils.e("重置notify:${mOnlinePanels.size} ${newDev.size}")
            // Restarting the loop sends the interval at once to every online panel, new ones
            // included, and restarts the 300 s cycle.
            resetNotifyClock()
            refreshPanelStatus(newDev)
        }
        // The snapshot is replaced only after the diff, because the diff needs the previous
        // contents.
        mOnlinePanels.clear()
        mOnlinePanels.addAll(online)
    }

    /**
     * 设置温控面板的通知
     */
    @Deprecated("弃用")
    fun starSignNotify(device: MGDeviceBean, listener: ITriadPanelStatusListener) {
        // stopNotifies clears the listener, so the new listener is assigned after it.
        stopNotifies()
        mPanelNotifyListener = listener
        // interval(0, 300 s) sends to this single device at once and then every period, on the
        // main thread.
        mNotifyDisposable = Observable.interval(0, NOTIFY_CLOCK_TIME.toLong(), TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            LogUtils.e("设置接收通知时间：${device.address}")
            val bs = MGSerialPort.instance.forick.panel3Or1().setNotifyTime(NOTIFY_CLOCK_TIME)
            MeshUtil.instance.sendPanel3Or1(bs, device)
        }
    }

    fun removeNotify(devList: List<MGDeviceBean>) {
        devList.forEach {
            // Sends interval 0 without checking whether the device is online.
            val bs = MGSerialPort.instance.forick.panel3Or1().setNotifyTime(0)
            MeshUtil.instance.sendPanel3Or1(bs, it)
        }
    }

    fun stopNotifies() {
        // Disposes the loop, sends interval 0 to every panel in the online snapshot, then empties
        // both lists, so the next updatePanelList treats all online panels as new.
        LogUtils.e("stopSignNotify---")
        mNotifyDisposable?.dispose()
        mPanelNotifyListener = null
        mOnlinePanels.forEach {
            val bs = MGSerialPort.instance.forick.panel3Or1().setNotifyTime(0)
            MeshUtil.instance.sendPanel3Or1(bs, it)
        }
        mNotifyPanelList.clear()
        mOnlinePanels.clear()
    }

    fun sendPanelMode(mode: Int, device: MGDeviceBean) {
        // With no panel configuration nothing is sent.
        val triadPanelConfig = device.triadPanelConfig ?: return
        val setPanelModel = MGSerialPort.instance.forick.panel3Or1().setPanelModel(mode)

        // Three commands, in order: the new mode; the old mode's relay off (AC or FH marked
        // invalid, anything else fresh-air relay 0); the new mode's relay on (any mode other than
        // AC or FH uses the fresh-air relay).
        val list = listOf(setPanelModel,
            when (triadPanelConfig.panelMode) {
                ComfortConst.PANEL_MODE_AC -> MGSerialPort.instance.forick.panel3Or1().setACRelayInvalid()   // 如果原本是空调，要关闭空调继电器
                ComfortConst.PANEL_MODE_FH -> MGSerialPort.instance.forick.panel3Or1().setFHRelayInvalid()
                else -> MGSerialPort.instance.forick.panel3Or1().setFARelay(0)
            }, when (mode) {
                ComfortConst.PANEL_MODE_AC -> MGSerialPort.instance.forick.panel3Or1().setACRelay(1)  // 打开继电器
                ComfortConst.PANEL_MODE_FH -> MGSerialPort.instance.forick.panel3Or1().setFHRelay(1)
                else -> MGSerialPort.instance.forick.panel3Or1().setFARelay(1)
            }
        )

        // 逐条发送，每条之间间隔200ms
        Observable.fromArray(*list.toTypedArray()).concatMap {
            LogUtils.e("发送指令：${it.toHexString()}")
            MeshUtil.instance.sendPanel3Or1(it, device)
            Observable.just(0).delay(200, TimeUnit.MILLISECONDS)
        }.subscribe()
    }

    fun sendRelayMode(relayMode: Int, device: MGDeviceBean) {
        val triadPanelConfig = device.triadPanelConfig
        // A null configuration or a mode other than AC or FH falls to setFAOnOff with the relay
        // value.
        val bs = when (triadPanelConfig?.panelMode) {
            ComfortConst.PANEL_MODE_AC -> MGSerialPort.instance.forick.panel3Or1().setACRelay(relayMode)
            ComfortConst.PANEL_MODE_FH -> MGSerialPort.instance.forick.panel3Or1().setFHRelay(relayMode)
            else -> MGSerialPort.instance.forick.panel3Or1().setFAOnOff(relayMode)
        }
        MeshUtil.instance.sendPanel3Or1(bs, device)
    }

    fun sendOnOff(onOff: Boolean, panelModel: Int, device: MGDeviceBean?) {
        // Any panelModel other than FH or FA, unknown values included, is sent as an
        // air-conditioning command.
        val bs = when (panelModel) {
            ComfortConst.PANEL_MODE_FH -> MGSerialPort.instance.forick.panel3Or1().setFHOnOff(if (onOff) 1 else 0)
            ComfortConst.PANEL_MODE_FA -> MGSerialPort.instance.forick.panel3Or1().setFAOnOff(if (onOff) 1 else 0)
            else -> MGSerialPort.instance.forick.panel3Or1().setACOnOff(if (onOff) 1 else 0)
        }
        MeshUtil.instance.sendPanel3Or1(bs, device)
    }

    fun sendReadStatus(device: MGDeviceBean) {
        val nowState = MGSerialPort.instance.forick.panel3Or1().getNowState()
        MeshUtil.instance.sendPanel3Or1(nowState, device)
    }

    fun sendSpeed(speed: Int, panelModel: Int, device: MGDeviceBean?) {
        // Only fresh air is singled out; every other mode, floor heating included, uses
        // setACSpeed.
        val bs = when (panelModel) {
            ComfortConst.PANEL_MODE_FA -> MGSerialPort.instance.forick.panel3Or1().setFASpeed(speed)
            else -> MGSerialPort.instance.forick.panel3Or1().setACSpeed(speed)
        }
        MeshUtil.instance.sendPanel3Or1(bs, device)
    }

    fun sendACMode(acMode: Int, device: MGDeviceBean?) {
        val bs = MGSerialPort.instance.forick.panel3Or1().setACModel(acMode)
        MeshUtil.instance.sendPanel3Or1(bs, device)
    }

    fun sendTemp(temp: Int, panelModel: Int, device: MGDeviceBean?) {
        LogUtils.e("设定温度：$temp")
        // Floor heating uses the FH temperature command; every other mode uses the AC one.
        val bs = if (panelModel == ComfortConst.PANEL_MODE_FH) MGSerialPort.instance.forick.panel3Or1().setFHTemperature(temp) else MGSerialPort.instance.forick.panel3Or1().setACTemperature(temp)
        MeshUtil.instance.sendPanel3Or1(bs, device)
    }

    fun sendBgLightness(keyLightness: Int, bgLightness: Int, device: MGDeviceBean) {
        val bs = MGSerialPort.instance.forick.panel3Or1().setLightness(keyLightness, bgLightness)
        MeshUtil.instance.sendPanel3Or1(bs, device)
    }

    fun sendDuration(duration: Int, device: MGDeviceBean) {
        val bs = MGSerialPort.instance.forick.panel3Or1().setBgDuration(duration)
        MeshUtil.instance.sendPanel3Or1(bs, device)
    }

    /**
     * 用于场景记录：按面板模式（1-空调 2-地暖 3-新风）组装当前状态参数
     */

    fun getStatusParameter(device: MGDeviceBean?): ByteArray {
        // A null device or address gives an empty array.
        if (device != null) {
            val macAddress = device.address
            if (macAddress != null) {
                // Reads the cached status; an address never seen before gets a new default bean,
                // whose panelMode decides what is added.
                val statusBean = getDeviceStatus(macAddress)
                val list: MutableList<Byte> = ArrayList()
                // Scene bytes are appended in a fixed order per mode; a panelMode outside the
                // three cases yields an empty array.
                when (statusBean.panelMode) {
                    ComfortConst.PANEL_MODE_AC -> {
                        list.addAll(MGSerialPort.instance.forick.panel3Or1().getACModelScene(statusBean.acMode).toTypedArray())
                        list.addAll(MGSerialPort.instance.forick.panel3Or1().getACSpeedScene(statusBean.speedMode).toTypedArray())
                        list.addAll(MGSerialPort.instance.forick.panel3Or1().getACTemperatureScene(statusBean.setTemp).toTypedArray())
                        list.addAll(MGSerialPort.instance.forick.panel3Or1().getACOnOffScene(if (statusBean.isOnOff) 1 else 0).toTypedArray())
                    }
                    ComfortConst.PANEL_MODE_FH -> {
                        list.addAll(MGSerialPort.instance.forick.panel3Or1().getFHTemperatureScene(statusBean.setTemp).toTypedArray())
                        list.addAll(MGSerialPort.instance.forick.panel3Or1().getFHOnOffScene(if (statusBean.isOnOff) 1 else 0).toTypedArray())
                    }
                    ComfortConst.PANEL_MODE_FA -> {
                        list.addAll(MGSerialPort.instance.forick.panel3Or1().getFASpeedScene(statusBean.speedMode).toTypedArray())
                        list.addAll(MGSerialPort.instance.forick.panel3Or1().getFAOnOffScene(if (statusBean.isOnOff) 1 else 0).toTypedArray())
                    }
                }
                return list.toByteArray()
            }
        }
        return ByteArray(0)
    }

    /**
     * 面板模式 1-空调 2-地暖 3-新风
     */
    fun getStatusParameterAction(action: AdvanceActionBean): List<Int> {
        val panelMode = action.getControl()?.readTriadPanelModel() ?: IntArray(0)
        // Filled as alternating type code and value; a -1 in model, speed or temperature means
        // unset and that pair is left out, while on/off is always appended last. Example AC: model
        // 1, speed -1, temp 26, on gives [2, 1, 4, 260, 1, 1].
        val parameter = mutableListOf<Int>()
        when (panelMode) {
            ComfortConst.PANEL_MODE_AC -> {
                if (action.actionACModel != -1) {
                    parameter.add(TYPE_AC_MODE.toInt())
                    parameter.add(action.actionACModel)
                }
                if (action.actionSpeed != -1) {
                    parameter.add(TYPE_AC_SPEED.toInt())
                    parameter.add(action.actionSpeed)
                }
                if (action.actionTemp != -1) {
                    parameter.add(TYPE_AC_TEMPERATURE.toInt())
                    // Temperature is sent in tenths, so 26 becomes 260.
                    parameter.add(action.actionTemp * 10)
                }
                parameter.add(TYPE_AC_ONOFF.toInt())
                parameter.add(if (action.onOff()) 1 else 0)
            }
            ComfortConst.PANEL_MODE_FH -> {
                if (action.actionTemp != -1) {
                    parameter.add(TYPE_FH_TEMPERATURE.toInt())
                    parameter.add(action.actionTemp * 10)
                }
                parameter.add(TYPE_FH_ONOFF.toInt())
                parameter.add(if (action.onOff()) 1 else 0)
            }
            ComfortConst.PANEL_MODE_FA -> {
                if (action.actionSpeed != -1) {
                    parameter.add(TYPE_FA_SPEED.toInt())
                    parameter.add(action.actionSpeed)
                }
                parameter.add(TYPE_FA_ONOFF.toInt())
                parameter.add(if (action.onOff()) 1 else 0)
            }
        }
        return parameter
    }

    /**
     * Reverses getStatusParameterAction: walks type/value pairs and writes them into the action;
     * unknown types are skipped and fields not present keep their old values.
     */
    fun parseParameter(action: AdvanceActionBean, parameter: IntArray) {
        var i = 0
        // Stops when fewer than two entries remain, so a trailing unpaired value is ignored.
        while (i + 1 < parameter.size) {
            val type = parameter[i++]
            val value = parameter[i++]
            when (type) {
                TYPE_AC_MODE.toInt() -> {
                    action.actionACModel = value
                }
                TYPE_AC_SPEED.toInt() -> {
                    action.actionSpeed = value
                }
                TYPE_AC_TEMPERATURE.toInt() -> {
                    // Integer division drops the tenths: 265 becomes 26.
                    action.actionTemp = (value / 10)
                }
                TYPE_AC_ONOFF.toInt(), TYPE_FH_ONOFF.toInt(), TYPE_FA_ONOFF.toInt() -> {
                    // Any of the three on/off codes sets the same flag; only a value of exactly 1
                    // counts as on.
                    action.isActionOnOff = value == 1
                }
                TYPE_FH_TEMPERATURE.toInt() -> {
                    action.actionTemp = (value / 10)
                }
                TYPE_FA_SPEED.toInt() -> {
                    action.actionSpeed = value
                }
            }
        }
        LogUtils.e(action)
    }

    /**
     * Returns the cached bean for the address or registers a new one; callers change it in place,
     * so updates land in the cache.
     */
    fun getDeviceStatus(mac: String): TriadPanelStatusBean {
        var bean: TriadPanelStatusBean?
        synchronized(mStatusList) {
            bean = mStatusList.firstOrNull { it.deviceMac == mac }
            // Returning from inside synchronized releases the lock.
            if (bean != null) return bean!!
        }
        // The new bean is created and added outside the lock; mStatusList's own lock covers the
        // add.
        val deviceStatusBean = TriadPanelStatusBean()
        deviceStatusBean.deviceMac = mac
        mStatusList.add(deviceStatusBean)
        return deviceStatusBean
    }


    fun recycle() {
        // stopNotifies already sends interval 0 and clears the lists and listener; recycle also
        // drops every cached status.
        stopNotifies()
        mNotifyDisposable?.dispose()
        mNotifyPanelList.clear()
        mOnlinePanels.clear()
        mPanelNotifyListener = null
        mStatusList.clear()
    }

    private fun getPanelDevice(mac: String): MGDeviceBean? {
        // Only panels from the last online snapshot are found, so a status from any other panel is
        // cached but not reported.
        synchronized(mOnlinePanels) {
            return mOnlinePanels.firstOrNull { it.address == mac }
        }
    }

    fun onVendorDataReceived(srcType: Byte, addr: ByteArray?, opcode: Short, data: ByteArray?) {
        // Missing address, unknown device or empty data ends processing before data[0] is read.
        if (addr == null) return
        val device = MeshUtil.instance.getDeviceBean(srcType, addr) ?: return
        if (data == null || data.isEmpty()) return
        // Only opcode -80 is handled; every other opcode is ignored.
        when (opcode.toInt()) {
            -80  -> {
                // 信息反馈 时间自定义通知
                val macAddress = device.btAddrStr
                val attr =
                    ProductAttrUtil.instance.getProductAttr(device.productId, device.companyId)
                // Data from devices whose product attributes are not a triad panel is ignored.
                if (attr.deviceType != DeviceType.triadPanel) return
                when (data[0]) {
                    TC_STATUS_RET   -> {
                        // 获取设备状态，每3字节为一组：类型 + 2字节值
                        val statusBean: TriadPanelStatusBean = getDeviceStatus(macAddress)
                        // After the first byte, data comes in groups of three: type byte, then a
                        // two-byte value read by NumUtils.byte2shortBE. (size - 1) / 3 groups are
                        // read; with 8 bytes that is 2 groups at offsets 1 and 4, and byte 7 is
                        // ignored.
                        for (i in 0 until (data.size - 1) / 3) {
                            val type = data.get(i * 3 + 1)
                            val value = NumUtils.byte2shortBE(data, i * 3 + 2)
                            tcStatus(type, value, statusBean)
                        }
                        LogUtils.e("温控面板状态：${device.btAddrStr} $statusBean")
                        // The listener gets the device from the online snapshot and the shared
                        // cached bean, on the thread that delivered the vendor data.
                        getPanelDevice(device.btAddrStr)?.let { it ->
                            mPanelNotifyListener?.onPanelStatusChange(it, statusBean)
                        }
                    }
                    TC_RET_NOTIFY   -> {
                        //通知时间变化
                        if (data.size > 1) {
                            // The new interval is only logged; no state changes.
                            val time = data[1]
                            LogUtils.e("通知时间改变：$macAddress = $time")
                        }
                    }
                    else  -> {

                    }
                }

            }
            else  -> {
            }
        }
    }

    /**
     * Decodes one status field into the bean. Most fields keep only the low 4 bits; temperatures
     * come in tenths and are truncated toward zero, so 265 gives 26 and -15 gives -1.
     */
    fun tcStatus(type: Byte, data: Short, statusBean: TriadPanelStatusBean) {
        when (type) {
            TYPE_PANEL_MODE   -> {
                statusBean.panelMode = data.toInt().and(0x000F)
                LogUtils.e(TAG, "WORK MODE $data")
            }
            TYPE_AC_ONOFF     -> {
                LogUtils.e(TAG, "AC ONOFF ${data.toInt().and(0x000F)}")
                // AC, FH and FA on/off all write isOnOff, so the last one in a packet wins.
                statusBean.isOnOff = data.toInt().and(0x000F) == 1
            }
            TYPE_AC_MODE      -> {
                statusBean.acMode = data.toInt().and(0x000F)
                LogUtils.e(TAG, "AC MODE ${statusBean.acMode}")
            }
            TYPE_AC_SPEED     -> {
                LogUtils.e(TAG, "AC SPEED ${data.toInt().and(0x000F)}, AUTO ${Util.isBitSet(data, 8)}")
                statusBean.speed = data.toInt().and(0x000F)
                // speed always gets the low nibble; speedMode is 0 when Util.isBitSet reports bit
                // 8, otherwise the same nibble. Example 0x0102: speed 2, speedMode 0.
                statusBean.speedMode = if (!Util.isBitSet(data, 8)) data.toInt().and(0x000F) else 0
            }
            TYPE_AC_TEMPERATURE -> {
                LogUtils.e(TAG, "AC TEMPERATURE ${data.toDouble() / 10}")
                statusBean.setTemp = (data.toDouble() / 10).toInt()
            }
            TYPE_AC_VALVE     -> {
                statusBean.valve = data.toInt()
                LogUtils.e(TAG, "AC VALVE ${statusBean.valve}")
            }
            TYPE_AC_RELAY     -> {
                statusBean.relayMode = data.toInt().and(0x000F)
                LogUtils.e(TAG, "AC RELAY ${statusBean.relayMode}")
            }
            TYPE_FH_ONOFF     -> {
                LogUtils.e(TAG, "FH ONOFF ${data.toInt().and(0x000F)}")
                statusBean.isOnOff = data.toInt().and(0x000F) == 1
            }
            TYPE_FH_TEMPERATURE -> {
                LogUtils.e(TAG, "FH TEMPERATURE ${data.toDouble() / 10} $data")
                statusBean.setTemp = (data.toDouble() / 10).toInt()
            }
            TYPE_FH_VALVE     -> {
                statusBean.valve = data.toInt()
                LogUtils.e(TAG, "FH VALVE ${statusBean.valve}")
            }
            TYPE_FH_RELAY     -> {
                statusBean.relayMode = data.toInt().and(0x000F)
                LogUtils.e(TAG, "FH RELAY ${statusBean.relayMode}")
            }
            TYPE_FH_PROTECT_TEMP -> {
                LogUtils.e(TAG, "FH PROTECT TEMP ${data.toDouble() / 10}")
                // Stored in envTemp, the same field TYPE_ENV_TEMP writes, so whichever group comes
                // later in a packet wins.
                statusBean.envTemp = (data.toDouble() / 10).toInt()
            }
            TYPE_FA_ONOFF     -> {
                LogUtils.e(TAG, "acStatus FA ONOFF $data")
                statusBean.isOnOff = data.toInt().and(0x000F) == 1

            }
            TYPE_FA_SPEED     -> {
                LogUtils.e(TAG, "FA SPEED $data")
                statusBean.speed = data.toInt().and(0x000F)
                // Fresh-air speed has no auto bit here, so speedMode simply mirrors speed.
                statusBean.speedMode = statusBean.speed


            }
            TYPE_FA_RELAY     -> {
                statusBean.relayMode = data.toInt().and(0x000F)
                LogUtils.e(TAG, "FA RELAY ${statusBean.relayMode}")
            }
            TYPE_COMP_TEMP    -> {
                LogUtils.e(TAG, "COMP TEMPERATURE ${data.toDouble() / 10}")
                statusBean.compTemp = (data.toDouble() / 10).toInt()
            }
            TYPE_ENV_TEMP     -> {
                LogUtils.e(TAG, "ENV TEMPERATURE ${data.toDouble() / 10}")
                statusBean.envTemp = (data.toDouble() / 10).toInt()
            }
            TYPE_ENV_HUMIDITY -> {
                statusBean.envHumidity = data.toInt()
                LogUtils.e(TAG, "ENV HUMIDITY ${statusBean.envHumidity}")
            }
            TYPE_LOW_TEMP     -> {
                LogUtils.e(TAG, "LOW TEMPERATURE ${data.toDouble() / 10}")
                statusBean.lowTemp = (data.toDouble() / 10).toInt()
            }
            TYPE_BG_DURATION  -> {
                LogUtils.e(TAG, "BG DURATION $data")
                // 秒数映射为档位下标
                statusBean.bgDuration = when (data.toInt()) {
                    30   -> 0
                    60   -> 1
                    120  -> 2
                    180  -> 3
                    240  -> 4
                    300  -> 5
                    else -> 6
                }
            }
            TYPE_BG_LIGHTNESS -> {
                // High byte is key lightness, low byte background: 0x6432 gives key 100,
                // background 50.
                val key = data.toInt().shr(8).and(0xFF)
                val bg = data.toInt().and(0x00FF)
                statusBean.keyLightness = key
                statusBean.bgLightness = bg
                LogUtils.e(TAG, "BG LIGHTNESS $key, $bg")
            }
        }
    }


    /**
     * 温控面板状态监听
     */
    interface ITriadPanelStatusListener {

        /**
         * Receives the same cached bean each time, which later packets keep changing in place.
         */
        fun onPanelStatusChange(device: MGDeviceBean, statusBean: TriadPanelStatusBean)

    }
}
