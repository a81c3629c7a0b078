/*
 * Builds byte payloads for a three-way temperature control panel. Each set method returns a fresh
 * array that starts with VendorFLKFromPl.TC_SET and a type byte, followed by the value. The
 * matching Scene method returns the same payload without the leading TC_SET, so it is one byte
 * shorter and the value starts at index 1 instead of 2. No state is kept between calls, so the
 * methods can be called in any order. Temperatures are scaled by ten, fan speed 0 and background
 * duration levels are remapped, and relay values keep only one byte.
 */
package com.brivirix.device.mg.serialport.factory.forick.product

import com.brivirix.device.mg.serialport.factory.forick.BaseForickProduct
import com.brivirix.device.mg.serialport.factory.forick.VendorFLKFromPl
import com.brivirix.device.mg.serialport.utils.to2ByteL
import com.brivirix.device.mg.serialport.utils.to4ByteL

/**
 * Overrides productDescribe with a fixed label; every other member only builds and returns a new
 * ByteArray.
 */
class Panel3Or1 : BaseForickProduct() {
    override fun productDescribe(): String {
        return "弗雷克三选一温控面板--蓝牙版本--佩林协议"
    }

    /**
     * 设置面板模式
     * */
    fun setPanelModel(mode: Int): ByteArray {
        // The layout is four bytes: TC_SET, TYPE_WORK_MODE, then mode as a Short written from
        // index 2. toShort keeps only the low 16 bits, so 70000 becomes 4464.
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_WORK_MODE
        VendorFLKFromPl.short2byteBE(mode.toShort(), d, 2)
        return d
    }


    fun setACOnOff(state: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_AC_ONOFF
        VendorFLKFromPl.short2byteBE(state.toShort(), d, 2)
        return d
    }

    /**
     * This is the scene form of setACOnOff: the type byte sits at index 0 and the same Short value
     * is written from index 1.
     */
    fun getACOnOffScene(state: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_AC_ONOFF
        VendorFLKFromPl.short2byteBE(state.toShort(), d, 1)
        return d
    }

    fun setACModel(mode: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_AC_MODE
        VendorFLKFromPl.short2byteBE(mode.toShort(), d, 2)
        return d
    }

    fun getACModelScene(mode: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_AC_MODE
        VendorFLKFromPl.short2byteBE(mode.toShort(), d, 1)
        return d
    }


    fun setACSpeed(speed: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_AC_SPEED
        // A speed of 0 is sent as 256 rather than 0; every other speed passes through toShort
        // unchanged if it fits in 16 bits.
        if (speed == 0) {
            VendorFLKFromPl.short2byteBE(256.toShort(), d, 2)
        } else {
            VendorFLKFromPl.short2byteBE(speed.toShort(), d, 2)
        }

        return d
    }

    fun getACSpeedScene(speed: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_AC_SPEED
        // This repeats setACSpeed's mapping of 0 to 256, so the scene payload and the direct
        // payload carry the same value.
        if (speed == 0) {
            VendorFLKFromPl.short2byteBE(256.toShort(), d, 1)
        } else {
            VendorFLKFromPl.short2byteBE(speed.toShort(), d, 1)
        }

        return d
    }

    fun setACTemperature(temp: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_AC_TEMPERATURE
        // The sent value is ten times the argument, so 26 becomes 260. Arguments above 3276
        // overflow Short: 3277 gives 32770, which wraps to -32766.
        VendorFLKFromPl.short2byteBE((temp * 10).toShort(), d, 2)
        return d
    }

    fun getACTemperatureScene(temp: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_AC_TEMPERATURE
        VendorFLKFromPl.short2byteBE((temp * 10).toShort(), d, 1)
        return d
    }

    fun setACRelay(relay: Int): ByteArray {
        // The third byte is fixed at 1, and only index 0 of relay.to2ByteL() is kept, so the relay
        // value is cut to one byte.
        return byteArrayOf(VendorFLKFromPl.TC_SET, VendorFLKFromPl.TYPE_AC_RELAY, 1, relay.to2ByteL()[0])
    }


    fun getACRelayScene(relay: Int): ByteArray {
        return byteArrayOf(VendorFLKFromPl.TYPE_AC_RELAY, 1, relay.to2ByteL()[0])
    }


    /**
     * This has the same four-byte shape as setACRelay, but the flag byte and the relay byte are
     * both zero.
     */
    fun setACRelayInvalid(): ByteArray {
        return byteArrayOf(VendorFLKFromPl.TC_SET, VendorFLKFromPl.TYPE_AC_RELAY, 0, 0)
    }

    /**
     * This is the scene form of setACRelayInvalid: the type byte followed by two zero bytes.
     */
    fun getACRelayInvalidScene(): ByteArray {
        return byteArrayOf(VendorFLKFromPl.TYPE_AC_RELAY, 0, 0)
    }


    fun setFHOnOff(state: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_FH_ONOFF
        VendorFLKFromPl.short2byteBE(state.toShort(), d, 2)
        return d
    }

    fun getFHOnOffScene(state: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_FH_ONOFF
        VendorFLKFromPl.short2byteBE(state.toShort(), d, 1)
        return d
    }

    fun setFHTemperature(temp: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_FH_TEMPERATURE
        // The value is scaled by ten like setACTemperature, with the same Short wraparound above
        // 3276.
        VendorFLKFromPl.short2byteBE((temp * 10).toShort(), d, 2)
        return d
    }

    fun getFHTemperatureScene(temp: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_FH_TEMPERATURE
        VendorFLKFromPl.short2byteBE((temp * 10).toShort(), d, 1)
        return d
    }

    fun setFHProtectionTemperature(temp: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_FH_PROTECT_TEMP
        // The value is also scaled by ten, so 45 is sent as 450.
        VendorFLKFromPl.short2byteBE((temp * 10).toShort(), d, 2)
        return d
    }


    fun getFHProtectionTemperatureScene(temp: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_FH_PROTECT_TEMP
        VendorFLKFromPl.short2byteBE((temp * 10).toShort(), d, 1)
        return d
    }


    fun setFHRelay(relay: Int): ByteArray {
        // The layout matches setACRelay: flag byte 1, then the first byte of relay.to2ByteL().
        return byteArrayOf(VendorFLKFromPl.TC_SET, VendorFLKFromPl.TYPE_FH_RELAY, 1, relay.to2ByteL()[0])
    }


    fun getFHRelayScene(relay: Int): ByteArray {
        return byteArrayOf(VendorFLKFromPl.TYPE_FH_RELAY, 1, relay.to2ByteL()[0])
    }


    fun setFHRelayInvalid(): ByteArray {
        return byteArrayOf(VendorFLKFromPl.TC_SET, VendorFLKFromPl.TYPE_FH_RELAY, 0, 0)
    }

    fun getFHRelayInvalidScene(): ByteArray {
        return byteArrayOf(VendorFLKFromPl.TYPE_FH_RELAY, 0, 0)
    }


    fun setFAOnOff(state: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_FA_ONOFF
        VendorFLKFromPl.short2byteBE(state.toShort(), d, 2)
        return d
    }

    fun getFAOnOffScene(state: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_FA_ONOFF
        VendorFLKFromPl.short2byteBE(state.toShort(), d, 1)
        return d
    }

    fun setFASpeed(speed: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_FA_SPEED
        VendorFLKFromPl.short2byteBE(speed.toShort(), d, 2)
        return d
    }

    fun getFASpeedScene(speed: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_FA_SPEED
        VendorFLKFromPl.short2byteBE(speed.toShort(), d, 1)
        return d
    }

    fun setFARelay(relay: Int): ByteArray {
        // Unlike the AC and FH relay builders, the third byte here is 0, not 1.
        return byteArrayOf(VendorFLKFromPl.TC_SET, VendorFLKFromPl.TYPE_FA_RELAY, 0, relay.to2ByteL()[0])
    }

    fun getFARelayScene(relay: Int): ByteArray {
        return byteArrayOf(VendorFLKFromPl.TYPE_FA_RELAY, 0, relay.to2ByteL()[0])
    }


    fun setCompTemperature(temp: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_COMP_TEMP
        // The value is scaled by ten like the other temperature setters, so 3 becomes 30.
        VendorFLKFromPl.short2byteBE((temp * 10).toShort(), d, 2)
        return d
    }

    fun getCompTemperatureScene(temp: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_COMP_TEMP
        VendorFLKFromPl.short2byteBE((temp * 10).toShort(), d, 1)
        return d
    }

    fun setLightness(keyLightness: Int, bgLightness: Int): ByteArray {
        // Both brightness values are masked to their low 8 bits, so 300 is sent as 44 and -1 as
        // 0xFF; no range check is made.
        return byteArrayOf(
            VendorFLKFromPl.TC_SET,
            VendorFLKFromPl.TYPE_BG_LIGHTNESS,
            (keyLightness and 0xFF).toByte(),
            (bgLightness and 0xFF).toByte()
        )
    }

    fun getLightnessScene(keyLightness: Int, bgLightness: Int): ByteArray {
        return byteArrayOf(
            VendorFLKFromPl.TYPE_BG_LIGHTNESS,
            (keyLightness and 0xFF).toByte(),
            (bgLightness and 0xFF).toByte()
        )
    }

    fun setBgDuration(level: Int): ByteArray {
        var d = ByteArray(4)
        d[0] = VendorFLKFromPl.TC_SET
        d[1] = VendorFLKFromPl.TYPE_BG_DURATION
        // Level 0 maps to 30, and levels 1 to 5 map to level times 60, so 3 gives 180. Any other
        // level, negative or above 5, gives 0xffff, which toShort turns into -1 with all 16 bits
        // set.
        when (level) {
            0 -> VendorFLKFromPl.short2byteBE(30.toShort(), d, 2)
            1, 2, 3, 4, 5 -> VendorFLKFromPl.short2byteBE((level * 60).toShort(), d, 2)
            else -> VendorFLKFromPl.short2byteBE(0xffff.toShort(), d, 2)
        }

        return d
    }

    fun getBgDurationScene(level: Int): ByteArray {
        var d = ByteArray(3)
        d[0] = VendorFLKFromPl.TYPE_BG_DURATION
        when (level) {
            // This uses the same level mapping as setBgDuration but writes the value from index 1.
            0 -> VendorFLKFromPl.short2byteBE(30.toShort(), d, 1)
            1, 2, 3, 4, 5 -> VendorFLKFromPl.short2byteBE((level * 60).toShort(), d, 1)
            else -> {
                VendorFLKFromPl.short2byteBE(0xffff.toShort(), d, 1)
            }
        }

        return d
    }

    fun getNowState(): ByteArray {
        // This is a one-byte request that carries only TC_STATUS_GET, with no value.
        return byteArrayOf(VendorFLKFromPl.TC_STATUS_GET)
    }


    fun setNotifyTime(time: Int): ByteArray {
        // The layout is five bytes: TC_SET_NOTIFY at index 0, then the whole result of
        // time.to4ByteL() copied from index 1. If that result is longer than four bytes,
        // System.arraycopy throws IndexOutOfBoundsException.
        var d = ByteArray(5)
        d[0] = VendorFLKFromPl.TC_SET_NOTIFY
        val time4 = time.to4ByteL()
        System.arraycopy(time4, 0, d, 1, time4.size)
        return d
    }

    /**
     * This is a one-byte read request that pairs with setNotifyTime.
     */
    fun getNotifyTime(): ByteArray {
        return byteArrayOf(VendorFLKFromPl.TC_GET_NOTIFY)
    }

}
