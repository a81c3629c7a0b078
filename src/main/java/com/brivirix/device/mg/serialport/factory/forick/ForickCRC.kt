package com.brivirix.device.mg.serialport.factory.forick

object ForickCRC {

    /**
     * CRC-16/Modbus (start 0xFFFF, reflected polynomial 0xA001) with its two bytes swapped: the
     * low byte of the CRC is the high byte of the result. BaseForickProduct.crcCheck writes the
     * result high byte first, so the frame ends with the CRC low byte, then its high byte, as
     * Modbus RTU sends it. For example 01 03 00 00 00 01 has CRC 0x0A84 and gives 0x840A.
     */
    fun crc16LowBefore(pushMsg: ByteArray): Int {
        var crcReg = 0xFFFF
        for (byte in pushMsg) {
            crcReg = crcReg xor (byte.toInt() and 0xFF)
            for (bit in 0..7) {
                crcReg = if (crcReg and 0x0001 == 1) (crcReg shr 1) xor 0xA001 else crcReg shr 1
            }
        }
        return ((crcReg and 0xFF) shl 8) or (crcReg shr 8)
    }
}
