/*
 * Most curtain commands are six-byte frames starting 0x9A, then address bytes, a type and a value,
 * and every method passes its frame through commandCheckout for the XOR byte. Single-device
 * commands put 80 00 after the id; group commands put 01 00 after the group id.
 */
package com.brivirix.device.mg.serialport.factory.lemanli.product

import com.brivirix.device.mg.serialport.factory.lemanli.BaseLeManLiProduct

class CurtainAccordion : BaseLeManLiProduct() {

    fun groupToUP(groupId: Int): ByteArray {
        return commandCheckout(groupControl(groupId, ACTION_UP.toByte()))
    }

    fun groupToStop(groupId: Int): ByteArray {
        return commandCheckout(groupControl(groupId, ACTION_STOP.toByte()))
    }

    fun groupToDown(groupId: Int): ByteArray {
        return commandCheckout(groupControl(groupId, ACTION_DOWN.toByte()))
    }

    /**
     * For id 0x01 the XOR of 01 80 00 0A DD is 0x56, so the frame is 9A 01 80 00 0A DD 56.
     */
    fun toUp(id: Byte): ByteArray {
        val sentData = byteArrayOf(0x9A.toByte(), id, 0x80.toByte(), 0x00, TYPE_CONTROL_COMMAND.toByte(), ACTION_UP.toByte())

        return commandCheckout(sentData)
    }

    fun toStop(id: Byte): ByteArray {
        val sentData = byteArrayOf(0x9A.toByte(), id, 0x80.toByte(), 0x00, TYPE_CONTROL_COMMAND.toByte(), ACTION_STOP.toByte())

        return commandCheckout(sentData)
    }

    fun toDown(id: Byte): ByteArray {
        val sentData = byteArrayOf(0x9A.toByte(), id, 0x80.toByte(), 0x00, TYPE_CONTROL_COMMAND.toByte(), ACTION_DOWN.toByte())

        return commandCheckout(sentData)
    }

    fun queryStateFromId(id: Byte): ByteArray {
        val sentData = ByteArray(0)

        return commandCheckout(sentData)
    }

    /**
     * Byte 5 repeats the CC type, so the XOR over 00 00 00 CC CC is 0 and the frame ends in 00.
     */
    fun queryState(): ByteArray {
        val sentData = ByteArray(6)

        sentData[0] = 0x9A.toByte()
        sentData[1] = 0x00
        sentData[2] = 0x00
        sentData[3] = 0x00
        sentData[4] = TYPE_QUERY_STATE.toByte()
        sentData[5] = sentData[4]

        return commandCheckout(sentData)
    }

    /**
     * The two AA bytes cancel in the XOR, leaving id xor 0x80, for example 0x81 for id 1.
     */
    fun setDeviceID(id: Byte): ByteArray {
        val sentData = ByteArray(6)

        sentData[0] = 0x9A.toByte()
        sentData[1] = id
        sentData[2] = 0x80.toByte()
        sentData[3] = 0x00
        sentData[4] = TYPE_SETTING_ID.toByte()
        sentData[5] = sentData[4]

        return commandCheckout(sentData)
    }

    /**
     * percent.toByte keeps only the low 8 bits; id 1 and 50 percent give 9A 01 80 00 DD 32 6E.
     */
    fun runToValue(id: Byte, percent: Int): ByteArray {
        val sentData = ByteArray(6)

        sentData[0] = 0x9A.toByte()
        sentData[1] = id
        sentData[2] = 0x80.toByte()
        sentData[3] = 0x00
        sentData[4] = TYPE_RUN_LOCATION.toByte()
        sentData[5] = percent.toByte()

        return commandCheckout(sentData)
    }

    @Deprecated("暂时不支持指令设置")
    fun setUpLimit(id: Byte): ByteArray {
        val sentData = ByteArray(0)

        return commandCheckout(sentData)
    }

    @Deprecated("暂时不支持指令设置")
    fun setCenterLimit(id: Byte): ByteArray {
        val sentData = ByteArray(0)

        return commandCheckout(sentData)
    }

    @Deprecated("暂时不支持指令设置")
    fun setDownLimit(id: Byte): ByteArray {
        val sentData = ByteArray(0)

        return commandCheckout(sentData)
    }

    @Deprecated("暂时不支持指令设置")
    fun saveLimit(id: Byte): ByteArray {
        val sentData = ByteArray(0)

        return commandCheckout(sentData)
    }

    /**
     * groupId is cut to one byte; group 2 up gives 9A 02 01 00 0A DD with check byte D4.
     */
    private fun groupControl(groupId: Int, action: Byte): ByteArray {
        return byteArrayOf(
            0x9A.toByte(),
            groupId.toByte(),
            0x01,
            0x00,
            TYPE_CONTROL_COMMAND.toByte(),
            action,
        )
    }

    override fun productDescribe(): String {
        return ""
    }
}
