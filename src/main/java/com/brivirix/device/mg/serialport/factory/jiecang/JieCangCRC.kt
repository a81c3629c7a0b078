/*
 * Wraps payloads in one of two serial frames, each ending in a byte from an additive sum and then
 * a fixed trailer; both functions return new arrays.
 */
package com.brivirix.device.mg.serialport.factory.jiecang

import com.brivirix.device.mg.serialport.utils.to2ByteL
import com.brivirix.device.mg.serialport.utils.toIntU

object JieCangCRC {

    /**校验CMD指令
     */
    fun checkSent(msg: ByteArray): ByteArray {
        // The frame is F1 F1, the payload, the sum byte, then 7E, and the sum covers only the
        // payload, so payload 01 00 sums to 1.
        val sentData = ByteArray(msg.size + 4)
        var result = 0
        for (data in msg) {
            result += data.toIntU()
        }
        sentData[0] = 0xF1.toByte()
        sentData[1] = sentData[0]
        System.arraycopy(msg, 0, sentData, 2, msg.size)
        sentData[sentData.size - 2] = result.to2ByteL()[0]
        sentData[sentData.size - 1] = 0x7E
        return sentData
    }

    /**厨房新协议
     */
    fun checkKitchenAgreement(msg: ByteArray): ByteArray {
        val sentData = ByteArray(2 + 1 + msg.size + 1 + 1)
        sentData[0] = 0x55.toByte()
        sentData[1] = 0xAA.toByte()
        val tail = sentData[1]
        sentData[2] = msg.size.toByte()

        System.arraycopy(msg, 0, sentData, 3, msg.size)

        // The whole array is summed, so 55, AA and the length byte count too; the last two slots
        // are still zero here and add nothing.
        var result = 0
        for (i in sentData.indices) {
            result += sentData[i].toIntU()
        }
        sentData[sentData.size - 2] = result.to2ByteL()[0]
        sentData[sentData.size - 1] = tail

        return sentData
    }

}
