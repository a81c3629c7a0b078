/*
 * Builds command frames for one curtain motor model. Each frame is 0x55, then the two id bytes,
 * then a mode byte and a register byte, then optional data, and crcCheck appends the CRC. Nothing
 * is sent from here: each method returns the finished frame for the caller to write to the port.
 */
package com.brivirix.device.mg.serialport.factory.autorail.product

import com.brivirix.device.mg.serialport.factory.autorail.BaseAutorailsProduct
import com.brivirix.device.mg.serialport.utils.to2ByteL

/**
 * 梦幻帘开合帘
 */
class DreamCurtain : BaseAutorailsProduct() {

    override fun productDescribe(): String {
        return "广州市奥特威电机有限公司 - 广州市白云区竹料大道西3号 - www.autorail.cn - 梦幻帘(彩虹帘)"
    }

    /* 设置部分 */
    fun setDeviceId(id: ByteArray): ByteArray {
        // The frame is addressed to id bytes 0x00 0x00 and carries the two new id bytes as data.
        // The id array needs at least two bytes, or indexing throws.
        return crcCheck(byteArrayOf(0x55, 0x00, 0x00, WRITE_MODE, 0x00, 0x02, id[0], id[1]))
    }

    fun setAngleCoefficient(id: ByteArray, coefficient: Short): ByteArray {
        // toByte keeps only the low 8 bits of the coefficient, so 300 (0x12C) is sent as 0x2C.
        return crcCheck(byteArrayOf(0x55, id[0], id[1], WRITE_MODE, 0x08, 0x01, coefficient.toByte()))
    }

    fun setAngle(id: ByteArray, angle: Short): ByteArray {
        // This uses the same register and layout as setPercentAndAngle, with the percent slot
        // fixed at 0xFF.
        return crcCheck(byteArrayOf(0x55, id[0], id[1], CONTROL_MODE, 0x04, 0xFF.toByte(), angle.toByte()))
    }

    fun setPercentAndAngle(id: ByteArray, percent: Int, angle: Short): ByteArray {
        // Index 0 of to2ByteL is the low byte, as in crcRTU2L, so a percent of 80 is sent as 0x50.
        // Values above 255 lose their high byte.
        return crcCheck(byteArrayOf(0x55, id[0], id[1], CONTROL_MODE, 0x04, percent.to2ByteL()[0], angle.toByte()))
    }

    fun setDeviceDirection(id: ByteArray, isDefault: Boolean): ByteArray {
        return crcCheck(
            byteArrayOf(
                0x55, id[0], id[1], WRITE_MODE, 0x03, 0x01,
                if (isDefault) 0x00 else 0x01.toByte()
            )
        )
    }

    /* 控制部分 */
    fun on(id: ByteArray): ByteArray {
        return crcCheck(byteArrayOf(0x55, id[0], id[1], CONTROL_MODE, 0x01))
    }

    fun off(id: ByteArray): ByteArray {
        return crcCheck(byteArrayOf(0x55, id[0], id[1], CONTROL_MODE, 0x02))
    }

    fun stop(id: ByteArray): ByteArray {
        return crcCheck(byteArrayOf(0x55, id[0], id[1], CONTROL_MODE, 0x03))
    }

    fun runPercent(id: ByteArray, percent: Int): ByteArray {
        return crcCheck(byteArrayOf(0x55, id[0], id[1], CONTROL_MODE, 0x04, percent.to2ByteL()[0]))
    }

    /* 获取部分 */
    fun readPercent(id: ByteArray): ByteArray {
        return crcCheck(byteArrayOf(0x55, id[0], id[1], READ_MODE, 0x02, 0x01))
    }

    fun readDirection(id: ByteArray): ByteArray {
        return crcCheck(byteArrayOf(0x55, id[0], id[1], READ_MODE, 0x03, 0x01))
    }

    fun readDeviceType(id: ByteArray): ByteArray {
        return crcCheck(byteArrayOf(0x55, id[0], id[1], READ_MODE, 0xF0.toByte(), 0x01))
    }

    fun readAngle(id: ByteArray): ByteArray {
        return crcCheck(byteArrayOf(0x55, id[0], id[1], READ_MODE, 0x06, 0x01))
    }

    fun readAngleCoefficient(id: ByteArray): ByteArray {
        return crcCheck(byteArrayOf(0x55, id[0], id[1], READ_MODE, 0x08, 0x01))
    }

}
