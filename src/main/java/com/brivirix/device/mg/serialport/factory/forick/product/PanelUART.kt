/*
 * Builds byte frames that set or read the registers of a panel over a serial port. Each method
 * asks BaseForickProduct for a single-register read or write frame keyed by a two-byte register
 * code from the companion table. It writes a two-byte value into indices 4 and 5, then returns
 * what crcCheck makes of that frame. The class holds no state and every call starts a fresh frame,
 * so the builders can be called in any order and their results sent as they are.
 */
package com.brivirix.device.mg.serialport.factory.forick.product

import com.brivirix.device.mg.serialport.factory.forick.BaseForickProduct
import com.brivirix.device.mg.serialport.utils.hexToBytes
import com.brivirix.device.mg.serialport.utils.to2ByteH
import com.brivirix.device.mg.serialport.utils.to2ByteL
import com.brivirix.device.mg.serialport.utils.toZeroString

/**
 * 面板
 */
class PanelUART : BaseForickProduct() {

    /**
     * Two-byte register codes, numbered 0x0001 to 0x001A, that are passed as the register argument
     * to createSingleWriteCommand or createSingleReadCommand; codes with no builder of their own
     * can still be read through getReadHLRCommand.
     */
    companion object {
        val HLR_ON_OFF_AIR = byteArrayOf(0x00, 0x01)

        val HLR_WORK_MODE_AIR = byteArrayOf(0x00, 0x02)

        val HLR_WIND_MODE_AIR = byteArrayOf(0x00, 0x03)

        val HLR_TEMP_AIR = byteArrayOf(0x00, 0x04)

        val HLR_VALVE_AIR = byteArrayOf(0x00, 0x05)


        /**
         * Registers 0x0006 to 0x0008 belong to the floor-heating module, 0x0009 to 0x000B to fresh
         * air, and 0x000C to 0x000F to the environment sensor.
         */
        val HLR_ON_OFF_FLOOR = byteArrayOf(0x00, 0x06)

        val HLR_TEMP_FLOOR = byteArrayOf(0x00, 0x07)

        val HLR_VALVE_FLOOR = byteArrayOf(0x00, 0x08)


        val HLR_ON_OFF_WIND = byteArrayOf(0x00, 0x09)

        val HLR_PARAM_WIND = byteArrayOf(0x00, 0x0A)

        val HLR_WIND_MODE_WIND = byteArrayOf(0x00, 0x0B)

        val HLR_OFFSET_TEMP_ENVIRONMENT = byteArrayOf(0x00, 0x0C)

        val HLR_REAL_TIME_TEMP_ENVIRONMENT = byteArrayOf(0x00, 0x0D)

        val HLR_REAL_TIME_HUMIDITY_ENVIRONMENT = byteArrayOf(0x00, 0x0E)

        val HLR_REAL_TIME_PARAM_ENVIRONMENT = byteArrayOf(0x00, 0x0F)


        /**
         * Registers from 0x0010 onward hold panel-wide settings rather than module controls.
         */
        val HLR_RELAY_AIR_PANEL = byteArrayOf(0x00, 0x10)

        val HLR_RELAY_FLOOR_PANEL = byteArrayOf(0x00, 0x11)

        val HLR_RELAY_WIND_PANEL = byteArrayOf(0x00, 0x12)

        val HLR_LOW_TEMP_DISC_PANEL = byteArrayOf(0x00, 0x13)

        val HLR_LOCK_PANEL = byteArrayOf(0x00, 0x14)

        val HLR_LOCK_MODE_PANEL = byteArrayOf(0x00, 0x15)

        val HLR_DATA_REPORT_PANEL = byteArrayOf(0x00, 0x16)

        val HLR_INDICATOR_LIGHTNESS_PANEL = byteArrayOf(0x00, 0x17)

        val HLR_LUX_LEVEL_PANEL = byteArrayOf(0x00, 0x18)

        val HLR_LIGHT_SLEEP_PANEL = byteArrayOf(0x00, 0x19)

        val HLR_VERSION_PANEL = byteArrayOf(0x00, 0x1A)

    }

    //region 基础控制
    /**
     * 空调模块开关(面板)
     */
    fun onOffAir(address: Byte, onOff: Boolean): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_ON_OFF_AIR)
        // The Boolean becomes the value 1 or 0, passed through to2ByteH and copied into value
        // bytes 4..5; the same pattern is used by the other on/off and lock setters.
        System.arraycopy(to2ByteH(if (onOff) 1 else 0), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 空调模式(面板)
     */
    fun changeModeAir(address: Byte, mode: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_WORK_MODE_AIR)
        System.arraycopy(to2ByteH(mode), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 空调模块风模式
     */
    fun changeWindModeAir(address: Byte, mode: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_WIND_MODE_AIR)
        // Mode 0 is not sent through to2ByteH(0) like the other modes: the frame gets
        // to2ByteL(0x01) instead, so callers passing 0 get a different value encoding than for
        // modes 1 and up.
        if (mode == 0) {
            System.arraycopy(to2ByteL(0x01), 0, cmd, 4, 2)
        } else {
            System.arraycopy(to2ByteH(mode), 0, cmd, 4, 2)
        }
        return crcCheck(cmd)
    }

    /**
     * 空调模块温度设置
     */
    fun setTemperatureAir(address: Byte, temp: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_TEMP_AIR)
        System.arraycopy(to2ByteH(temp), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 空调模块温度读取
     */
    fun getTemperatureAir(address: Byte): ByteArray {
        var cmd = createSingleReadCommand(address, HLR_TEMP_AIR)
        // Read frames put a fixed 0x01 in bytes 4..5, produced by to2ByteH, and this value never
        // depends on the register being read.
        System.arraycopy(to2ByteH(0x01), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 开关阀
     */
    fun changeValveModeAir(address: Byte, type: Int, mode: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_VALVE_AIR)
        // The mode and type are turned into strings with toZeroString, joined with mode first, and
        // decoded as hex into bytes.
        var h = hexToBytes(mode.toZeroString() + type.toZeroString())
        // The two decoded bytes are stored swapped: the second one goes to index 4 and the first
        // to index 5, so in the frame the type part comes before the mode part.
        cmd[4] = h[1]
        cmd[5] = h[0]
        return crcCheck(cmd)
    }


    /**
     * 地暖模块开关
     */
    fun onOffFloor(address: Byte, onOff: Boolean): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_ON_OFF_FLOOR)
        System.arraycopy(to2ByteH(if (onOff) 1 else 0), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 地暖模块温度设置
     */
    fun setTemperatureFloor(address: Byte, temp: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_TEMP_FLOOR)
        System.arraycopy(to2ByteH(temp), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 开关阀
     */
    fun changeValveModeFloor(address: Byte, type: Int, mode: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_VALVE_FLOOR)
        var h = hexToBytes(mode.toZeroString() + type.toZeroString())
        cmd[4] = h[1]
        cmd[5] = h[0]
        return crcCheck(cmd)
    }

    /**
     * 新风开关
     */
    fun onOffWind(address: Byte, onOff: Boolean): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_ON_OFF_WIND)
        System.arraycopy(to2ByteH(if (onOff) 1 else 0), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 新风风模式
     */
    fun changeWindModeWind(address: Byte, mode: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_WIND_MODE_WIND)
        System.arraycopy(to2ByteH(mode), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 温度偏移设置
     */
    fun temperatureOffset(address: Byte, temp: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_OFFSET_TEMP_ENVIRONMENT)
        // Only a single byte carries the offset, taken from the first byte of to2ByteL(temp), and
        // the high value byte is forced to zero.
        cmd[4] = 0x00
        cmd[5] = to2ByteL(temp)[0]
        return crcCheck(cmd)
    }
    //endregion

    //region 高级配置
    /**
     * 空调面板继电器控制模式
     * @param mode 0：跟随模块ON/OFF状态，1：跟随温度设置控制
     * @param relay 继电器编号
     */
    fun setAirRelayControlMode(address: Byte, mode: Int, relay: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_RELAY_AIR_PANEL)
        /**
         * 0：跟随模块ON/OFF状态，1：跟随温度设置控制
         */
        cmd[4] = to2ByteL(mode)[0]
        // With mode 0 the relay argument is ignored and byte 5 is zeroed; for any other mode byte
        // 5 takes the first byte of to2ByteL(relay). For example, mode 1 with relay 2 puts those
        // two values into bytes 4 and 5.
        if (mode == 0) {
            cmd[5] = 0x00
        } else {
            cmd[5] = to2ByteL(relay)[0]
        }

        return crcCheck(cmd)
    }

    /**
     * 地暖面板继电器控制模式
     * @param mode 0：跟随模块ON/OFF状态，1：跟随温度设置控制
     * @param relay 继电器编号
     */
    fun setFloorRelayControlMode(address: Byte, mode: Int, relay: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_RELAY_FLOOR_PANEL)
        cmd[4] = to2ByteL(mode)[0]
        if (mode == 0) {
            cmd[5] = 0x00
        } else {
            cmd[5] = to2ByteL(relay)[0]
        }
        return crcCheck(cmd)
    }

    /**
     * 新风面板继电器控制模式
     */
    fun setWindRelayControlMode(address: Byte, mode: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_RELAY_WIND_PANEL)
        System.arraycopy(to2ByteH(mode), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 空调面板（0~5℃自动停机）
     */
    fun lowTemperatureProtection(address: Byte, temp: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_LOW_TEMP_DISC_PANEL)
        // Only 0 through 5 and 15 are accepted. For example, 3 is encoded and checksummed, while 7
        // falls through.
        if (temp in 0..5 || temp == 15) {
            System.arraycopy(to2ByteH(temp), 0, cmd, 4, 2)
            return crcCheck(cmd)
        }
        // For rejected values the frame goes back without passing through crcCheck and with bytes
        // 4..5 left as createSingleWriteCommand built them.
        return cmd
    }

    /**
     * 面板锁定
     */
    fun onOffLock(address: Byte, isLock: Boolean): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_LOCK_PANEL)
        System.arraycopy(if (isLock) to2ByteH(1) else to2ByteH(0), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 锁定模式
     * //全锁：固件内部关联锁，局部锁：固件内部独立锁
     */
    fun lockMode(address: Byte, isFullLock: Boolean): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_LOCK_MODE_PANEL)
        System.arraycopy(if (isFullLock) to2ByteH(1) else to2ByteH(0), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 数据上报方式
     * //数据上报方式:0(默认):设备上报至面板为主方式,1:设备上报面板至主机为主方式;
     */
    fun dataReportMain(address: Byte, isMain: Boolean): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_DATA_REPORT_PANEL)
        // The mapping is inverted relative to the flag: isMain true writes 0, which the doc
        // comment above calls the default, and false writes 1.
        System.arraycopy(
            if (isMain) to2ByteH(0) else to2ByteH(
                1
            ), 0, cmd, 4, 2
        )
        return crcCheck(cmd)
    }

    /**
     * 按键灯亮度调节
     * @param mode 0：关联操作键，1：状态指示灯
     * @param level 0：不设置无效，1：常亮，2：闪烁，3：关闭
     */
    fun keyLampLevel(address: Byte, mode: Int, level: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_INDICATOR_LIGHTNESS_PANEL)
        // Mode and level each fill one byte, taken from the first byte of to2ByteL, rather than
        // sharing a two-byte value.
        cmd[4] = to2ByteL(mode)[0]
        cmd[5] = to2ByteL(level)[0]
        return crcCheck(cmd)
    }

    /**
     * 环境光下LCD亮度
     * @param level 	0：不设置，1：亮度-级（最亮），2：亮度二级，3：亮度三级，4：亮度四级，5：亮度五级（最暗）
     */
    fun illuminanceLevel(address: Byte, level: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_LUX_LEVEL_PANEL)
        System.arraycopy(to2ByteH(level), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * 睡眠后背光熄灭时间
     * @param time 0：0s，1：10s，2：30s，3：1min，4：5min，5：10min
     */
    fun sleepBacklight(address: Byte, time: Int): ByteArray {
        var cmd = createSingleWriteCommand(address, HLR_LIGHT_SLEEP_PANEL)
        System.arraycopy(to2ByteH(time), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }
    //endregion

    /**
     * 获取面板版本
     */
    fun getPanelVersion(address: Byte): ByteArray {
        var cmd = createSingleReadCommand(address, HLR_VERSION_PANEL)
        System.arraycopy(to2ByteH(0x01), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * A general read builder for any register code, producing the same frame layout as
     * getTemperatureAir and getPanelVersion, including the fixed 0x01 in bytes 4..5.
     */
    fun getReadHLRCommand(address: Byte, hlr: ByteArray): ByteArray {
        var cmd = createSingleReadCommand(address, hlr)
        System.arraycopy(to2ByteH(0x01), 0, cmd, 4, 2)
        return crcCheck(cmd)
    }

    /**
     * A fixed display label for this product type, returned in place of the base class's
     * productDescribe.
     */
    override fun productDescribe() = "弗雷克--三合一环境面板(空调面板)"
}
