/*
 * Builds moving-table commands in the F1 F1 ... 7E frame through checkSentData; each method
 * returns a fresh array built from a fixed code pair or a height payload.
 */
package com.brivirix.device.mg.serialport.factory.jiecang.product

import com.brivirix.device.mg.serialport.factory.jiecang.BaseJieCangProduct
import com.brivirix.device.mg.serialport.utils.to2ByteH

/**移动餐桌
 */
class TranslationDesk : BaseJieCangProduct() {

    /**
     * Payload 01 00 sums to 1, framed as F1 F1 01 00, then its sum byte, then 7E.
     */
    fun up(): ByteArray {
        val sentData = byteArrayOf(0x01, 0x00)

        return checkSentData(sentData)
    }

    fun down(): ByteArray {
        val sentData = byteArrayOf(0x02, 0x00)

        return checkSentData(sentData)
    }

    fun stop(): ByteArray {
        val sentData = ByteArray(0)

        return checkSentData(sentData)
    }

    /**查看电机行程
     */
    fun routeScope(): ByteArray {
        val sentData = ByteArray(0)

        return checkSentData(sentData)
    }

    /**设置高度 [height]
     */
    fun runHeight(height: Int): ByteArray {
        // The payload is 1B 02 followed by the two to2ByteH bytes, giving an 8-byte frame whose
        // sum covers all four payload bytes.
        val heightBytes = height.to2ByteH()

        return checkSentData(byteArrayOf(0x1B, 0x02, heightBytes[0], heightBytes[1]))
    }

    fun setUpLimit(): ByteArray {
        val sentData = ByteArray(0)

        return checkSentData(sentData)
    }

    fun setDownLimit(): ByteArray {
        val sentData = ByteArray(0)

        return checkSentData(sentData)
    }

    fun deleteLimit(): ByteArray {
        val sentData = ByteArray(0)

        return checkSentData(sentData)
    }

    fun deleteUpLimit(): ByteArray {
        val sentData = ByteArray(0)

        return checkSentData(sentData)
    }

    fun deleteDownLimit(): ByteArray {
        val sentData = ByteArray(0)

        return checkSentData(sentData)
    }

    fun queryLimitState(): ByteArray {
        val sentData = ByteArray(0)

        return checkSentData(sentData)
    }

    fun queryUpLimit(): ByteArray {
        val sentData = ByteArray(0)

        return checkSentData(sentData)
    }

    fun queryDownLimit(): ByteArray {
        val sentData = ByteArray(0)

        return checkSentData(sentData)
    }

    /**设置位置记忆 1 - 4
     */
    fun setLocalityPosition(position: Int): ByteArray {
        // Slots 1 to 4 map to codes 03, 04, 25 and 26; any other position, such as 0 or 5, falls
        // back to slot 1's code 03.
        return checkSentData(
            when (position) {
                1 -> byteArrayOf(0x03, 0x00)
                2 -> byteArrayOf(0x04, 0x00)
                3 -> byteArrayOf(0x25, 0x00)
                4 -> byteArrayOf(0x26, 0x00)
                else -> byteArrayOf(0x03, 0x00)
            }
        )
    }

    /**运行到指定位置 1 - 4
     */
    fun runLocalityPosition(position: Int): ByteArray {
        // Each run code is its set code plus 2 (05, 06, 27, 28); out-of-range positions fall back
        // to 05, slot 1.
        return checkSentData(
            when (position) {
                1 -> byteArrayOf(0x05, 0x00)
                2 -> byteArrayOf(0x06, 0x00)
                3 -> byteArrayOf(0x27, 0x00)
                4 -> byteArrayOf(0x28, 0x00)
                else -> byteArrayOf(0x05, 0x00)
            }
        )
    }

    override fun productDescribe(): String {
        return ""
    }
}
