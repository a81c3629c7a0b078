/*
 * Computes the Modbus CRC-16 of a frame, starting from 0xFFFF and using the reflected polynomial
 * 0xA001. The result comes back as an int or as two bytes in either order. All three functions run
 * the same loop and differ only in how they return the final register.
 */
package com.brivirix.device.mg.serialport.factory.autorail

import com.brivirix.device.mg.serialport.utils.to2ByteH
import com.brivirix.device.mg.serialport.utils.to2ByteL

object AutorailsCRC {

    /**
     * 低字节在前高字节在后
     */
    fun crcRTU2L(pushMsg: ByteArray): ByteArray {
        var crcReg = 0xFFFF
        for (i in pushMsg.indices) {
            // Masking with 0x00FF folds in only the low 8 bits of each byte, so negative bytes do
            // not sign-extend into the high bits of the register.
            crcReg = crcReg xor (pushMsg[i].toInt() and 0x00FF)
            for (bit in 0..7) {
                val lowBit = crcReg and 0x0001
                crcReg = crcReg shr 1
                // The register shifts right once per bit and takes the polynomial XOR only when
                // the bit shifted out was 1, so it never grows past 16 bits.
                if (lowBit == 0x0001) {
                    crcReg = crcReg xor 0xA001
                }
            }
        }
        // Index 0 of the returned array is the low byte. For an empty input the loop never runs,
        // and the result is 0xFFFF.
        return crcReg.to2ByteL()
    }

    /**
     * 高字节在前低字节在后
     */
    fun crcRTU2H(pushMsg: ByteArray): ByteArray {
        var crcReg = 0xFFFF
        for (i in pushMsg.indices) {
            crcReg = crcReg xor (pushMsg[i].toInt() and 0x00FF)
            for (bit in 0..7) {
                val lowBit = crcReg and 0x0001
                crcReg = crcReg shr 1
                if (lowBit == 0x0001) {
                    crcReg = crcReg xor 0xA001
                }
            }
        }
        return crcReg.to2ByteH()
    }

    /**
     * 返回int类型的crc
     */
    fun crcRTU(pushMsg: ByteArray): Int {
        var crcReg = 0xFFFF
        for (i in pushMsg.indices) {
            crcReg = crcReg xor (pushMsg[i].toInt() and 0x00FF)
            for (bit in 0..7) {
                val lowBit = crcReg and 0x0001
                crcReg = crcReg shr 1
                if (lowBit == 0x0001) {
                    crcReg = crcReg xor 0xA001
                }
            }
        }
        return crcReg
    }
}
