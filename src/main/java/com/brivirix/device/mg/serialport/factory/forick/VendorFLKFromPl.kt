/*
 * Holds the byte codes for one pass-through protocol: an operator value, message kinds for get,
 * set, return and notify, and type numbers for the fields a host can read or set. Two helpers move
 * 16-bit values into and out of byte arrays, high byte first.
 */
package com.brivirix.device.mg.serialport.factory.forick

object VendorFLKFromPl {
    //操作符 FLKVS 阳台通用透传 4800
    const val VENDOROP_TC: Short = 0x7fb0

    //阳台通用透传 4800
    const val TC_STATUS_GET: Byte = 0x00
    const val TC_STATUS_RET: Byte = 0x01
    const val TC_SET: Byte = 0x02
    const val TC_SET_RESULT: Byte = 0x03
    const val TC_GET_NOTIFY: Byte = 0x04
    const val TC_SET_NOTIFY: Byte = 0x05
    const val TC_RET_NOTIFY: Byte = 0x06

    //阳台通用透传 4800
    //主机到从机
    const val TYPE_WORK_MODE: Byte = 0        //工作模式
    const val TYPE_AC_ONOFF: Byte = 1         //空调开关
    const val TYPE_AC_MODE: Byte = 2          //空调模式
    const val TYPE_AC_SPEED: Byte = 3         //空调风速
    const val TYPE_AC_TEMPERATURE: Byte = 4   //空调温度
    const val TYPE_AC_VALVE: Byte = 5         //空调阀门
    const val TYPE_AC_RELAY: Byte = 6         //空调继电器
    const val TYPE_FH_ONOFF: Byte = 7         //地暖开关
    const val TYPE_FH_TEMPERATURE: Byte = 8   //地暖温度
    const val TYPE_FH_VALVE: Byte = 9         //地暖阀门
    const val TYPE_FH_RELAY: Byte = 10        //地暖继电器
    const val TYPE_FH_PROTECT_TEMP: Byte = 11 //地暖保护温度
    const val TYPE_FA_ONOFF: Byte = 12        //风幕开关
    const val TYPE_FA_SPEED: Byte = 13        //风幕风速
    const val TYPE_FA_RELAY: Byte = 14        //风幕继电器
    const val TYPE_COMP_TEMP: Byte = 15       //压缩机温度
    const val TYPE_ENV_TEMP: Byte = 16        //环境温度
    const val TYPE_ENV_HUMIDITY: Byte = 17    //环境湿度
    const val TYPE_LOW_TEMP: Byte = 18        //低温模式
    const val TYPE_BG_DURATION: Byte = 19     //背光时长
    const val TYPE_BG_LIGHTNESS: Byte = 20    //背光亮度


    /**
     * input[offset] becomes the high byte and input[offset+1] the low byte, so the bytes 0x12 0x34
     * give 0x1234. The temporary array only swaps their order, so bytes[1] is the high byte.
     */
    fun byte2shortBE(input: ByteArray, offset: Int): Short {
        val bytes = byteArrayOf(input[offset + 1], input[offset])
        return ((bytes[1].toInt() and 0xff) shl 8 or (bytes[0].toInt() and 0xff)).toShort()
    }
    /**
     * This is the inverse of byte2shortBE: the high byte goes at offset and the low byte at
     * offset+1, so output needs two free slots starting at offset.
     */
    fun short2byteBE(input: Short, output: ByteArray, offset: Int) {
        output[offset + 0] = (input.toInt() shr 8).toByte()
        output[offset + 1] = (input.toInt() and 0xff).toByte()
    }
}
