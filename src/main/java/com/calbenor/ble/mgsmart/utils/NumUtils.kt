package com.calbenor.ble.mgsmart.utils

/**
 * Number conversions for mesh values: the mesh library hands out ids, levels and opcodes as
 * signed Short/Byte, and the app works with them as unsigned Int.
 */
object NumUtils {

    /**
     * Unsigned value of a 16-bit mesh field: (-1).toShort() gives 65535, 0x7FB0 stays 32688.
     */
    @JvmStatic
    fun shortToInt(value: Short): Int = value.toInt() and 0xFFFF

    /**
     * Unsigned value of a byte: (-56).toByte() gives 200.
     */
    @JvmStatic
    fun byteTo255(value: Byte): Int = value.toInt() and 0xFF

    /**
     * Big-endian (high byte first) 16-bit value at data[offset], data[offset + 1]:
     * {0x01, 0x2C} gives 300.
     */
    @JvmStatic
    fun byte2shortBE(data: ByteArray, offset: Int): Short =
        ((byteTo255(data[offset]) shl 8) or byteTo255(data[offset + 1])).toShort()

    /**
     * Rounds a colour temperature in K to the nearest 100 K, the steps the app shows:
     * 4638 gives 4600, 4650 gives 4700.
     */
    @JvmStatic
    fun ctlToInteger(kelvin: Int): Int = (kelvin + 50) / 100 * 100
}
