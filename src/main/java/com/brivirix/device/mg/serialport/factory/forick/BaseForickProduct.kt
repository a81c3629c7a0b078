/*
 * Base class for panel products that builds frames as an address, a function code, four payload
 * bytes and a two-byte CRC from ForickCRC. The create helpers return six-byte frames without the
 * CRC, so callers pass them through crcCheck before sending.
 */
package com.brivirix.device.mg.serialport.factory.forick

import com.brivirix.device.mg.serialport.utils.SLog
import com.brivirix.device.mg.serialport.utils.to2ByteL
import com.brivirix.device.mg.serialport.utils.toHexString

abstract class BaseForickProduct {

    abstract fun productDescribe(): String

    fun createSingleWriteCommand(address: Byte, hlr: ByteArray) =
        ByteArray(6).apply {
            this[0] = address
            this[1] = WRITE_SINGLE_MODE
            // An hlr longer than four bytes runs past the six-byte array and throws. A shorter one
            // leaves zeros at the end.
            System.arraycopy(hlr, 0, this, 2, hlr.size)
        }

    fun createSingleReadCommand(address: Byte, hlr: ByteArray) =
        ByteArray(6).apply {
            this[0] = address
            this[1] = READ_MODE
            System.arraycopy(hlr, 0, this, 2, hlr.size)
        }


    fun crcCheck(pushMsg: ByteArray): ByteArray {
        val crc2ByteL = ForickCRC.crc16LowBefore(pushMsg).to2ByteL()
        val msgReturn = ByteArray(pushMsg.size + crc2ByteL.size)
        System.arraycopy(pushMsg, 0, msgReturn, 0, pushMsg.size)
        // The two CRC bytes go in swapped, so the frame ends with index 1 of the to2ByteL array
        // and then index 0.
        msgReturn[msgReturn.size - 2] = crc2ByteL[1]
        msgReturn[msgReturn.size - 1] = crc2ByteL[0]

        SLog.d(TAG, msgReturn.toHexString())
        return msgReturn
    }

    companion object {

        private const val TAG = "Forick_Command:"

        const val WRITE_SINGLE_MODE: Byte = 0x06
        const val READ_MODE: Byte = 0x03
        const val WRITE_MULTI_MODE: Byte = 0x10

    }

}
