/*
 * XORs each byte after index 0, so the leading header byte never affects the check.
 */
package com.brivirix.device.mg.serialport.factory.lemanli

import kotlin.experimental.xor

object LeManLiCRC {

    /**从第1位开始的异或校验
     */
    fun crcXor(msg: ByteArray): Byte {
        var result: Byte = 0x00
        for (index in 1 until msg.size) {
            result = result xor msg[index]
        }
        return result
    }
}
