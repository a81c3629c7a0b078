package com.brivirix.device.mg.serialport.factory.forick

import com.brivirix.device.mg.serialport.factory.autorail.AutorailsCRC

object ForickCRC {

    /**
     * CRC-16/Modbus with its two bytes swapped: the low byte of the CRC is the high byte of the
     * result. BaseForickProduct.crcCheck writes the result high byte first, so the frame ends with
     * the CRC low byte, then its high byte, as Modbus RTU sends it. For example 01 03 00 00 00 01
     * has CRC 0x0A84 and gives 0x840A.
     */
    fun crc16LowBefore(pushMsg: ByteArray): Int {
        val crc = AutorailsCRC.crcRTU(pushMsg)
        return ((crc and 0xFF) shl 8) or (crc shr 8)
    }
}
