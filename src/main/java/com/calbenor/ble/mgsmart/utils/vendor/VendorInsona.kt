package com.calbenor.ble.mgsmart.utils.vendor

import com.blankj.utilcode.util.LogUtils
import com.ralrirex.connectedmesh.lib.MeshService
import com.ralrirex.connectedmesh.lib.util.Util

/**
 * Vendor messages of the wall panels (switch panels with a background light that brightens on
 * motion). Every message goes out with the vendor opcode 0x0005 and starts with a sub-command
 * byte; multi-byte values are little-endian, as Util.short2byte writes them. The panel answers
 * with opcode 0x8005 (read in the panel screens' onVendorDataReceived), a settings read with
 * {0x0B, sleep level, wake-up level, key level, wake-up time} (four 16-bit values).
 */
class VendorInsona private constructor() {

    companion object {
        /** Opcode of the app's vendor messages; replies carry 0x8005. */
        const val VENDOR_OPCODE = 0x0005

        /** Reads the panel's light levels and wake-up time; the reply carries the same sub-command. */
        const val SUB_GET_SWITCH_SETTING: Byte = 0x0B
        const val SUB_SWITCH_SETTING: Byte = 0x0B
        /** Sets the background light level while idle (sleep) and after motion (wake-up). */
        const val SUB_SET_BG_LEVEL: Byte = 0x0C
        /** Sets how long the panel stays at its wake-up level after motion. */
        const val SUB_SET_MOTION_DURATION: Byte = 0x0D
        /** Sets what one panel key does. */
        const val SUB_CONFIG_SWITCH: Byte = 0x03

        private val instance = VendorInsona()

        @JvmStatic
        fun getInstance(): VendorInsona = instance
    }

    /**
     * Asks the panel at [vAddr] for its light levels and wake-up time.
     */
    fun getSwitchSetting(vAddr: ByteArray?) {
        send(vAddr, byteArrayOf(SUB_GET_SWITCH_SETTING))
    }

    /**
     * Sets the panel's background light: [sleepLevel] while idle, [wakeUpLevel] after motion
     * (both 0..65535 carried in a Short).
     */
    fun setBgLevel(vAddr: ByteArray?, sleepLevel: Short, wakeUpLevel: Short) {
        val bytes = ByteArray(5)
        bytes[0] = SUB_SET_BG_LEVEL
        Util.short2byte(sleepLevel, bytes, 1)
        Util.short2byte(wakeUpLevel, bytes, 3)
        send(vAddr, bytes)
    }

    /**
     * Sets how long, in seconds, the panel stays at its wake-up level after motion.
     */
    fun setMotionDuration(vAddr: ByteArray?, duration: Short) {
        val bytes = ByteArray(3)
        bytes[0] = SUB_SET_MOTION_DURATION
        Util.short2byte(duration, bytes, 1)
        send(vAddr, bytes)
    }

    /**
     * Binds key [btn] of the panel at [vAddr] to a target.
     * @param addrType 0: [target] is a device (6-byte MAC in air order + loop mask), 1: a group
     * ({1, groupId, …}) or a scene ({0xFF, …})
     * @param target 7 bytes
     * @param func what the key does (on, off, toggle, level, scene recall, …)
     * @param hasPara whether the key sends [para] with [func] (a level); scene bindings carry the
     * scene id in [para] and send false
     * @param para 16-bit parameter (level or scene id)
     * @param delay delay before the action, in milliseconds
     * Frame: {0x03, btn, addrType, func, hasPara, target[7], para (2 bytes), delay (4 bytes)}.
     */
    fun configInsonaSw(
        vAddr: ByteArray?, addrType: Byte, target: ByteArray, btn: Byte, func: Byte,
        hasPara: Boolean, para: Int, delay: Int
    ) {
        val bytes = ByteArray(18)
        bytes[0] = SUB_CONFIG_SWITCH
        bytes[1] = btn
        bytes[2] = addrType
        bytes[3] = func
        bytes[4] = if (hasPara) 1 else 0
        System.arraycopy(target, 0, bytes, 5, minOf(target.size, 7))
        Util.short2byte(para.toShort(), bytes, 12)
        for (i in 0 until 4) bytes[14 + i] = (delay shr (8 * i)).toByte()
        send(vAddr, bytes)
    }

    private fun send(vAddr: ByteArray?, bytes: ByteArray) {
        if (vAddr == null) {
            LogUtils.e("VendorInsona: no panel address, ${Util.byte2HexStr(bytes)} not sent")
            return
        }
        MeshService.getInstance().vendorSend(vAddr, 0, VENDOR_OPCODE, bytes)
    }
}
