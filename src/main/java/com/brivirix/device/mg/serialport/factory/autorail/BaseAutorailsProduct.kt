/*
 * Base class for curtain-motor products. It appends a low-byte-first CRC to each raw frame a
 * subclass builds and logs the finished frame in hex. Subclasses supply the frame bytes and a
 * description.
 */
package com.brivirix.device.mg.serialport.factory.autorail

import com.brivirix.device.mg.serialport.utils.SLog
import com.brivirix.device.mg.serialport.utils.toHexString

abstract class BaseAutorailsProduct {

    fun crcCheck(pushMsg: ByteArray): ByteArray {
        val crc2B = AutorailsCRC.crcRTU2L(pushMsg)
        val msgReturn = ByteArray(pushMsg.size + crc2B.size)
        System.arraycopy(pushMsg, 0, msgReturn, 0, pushMsg.size)
        System.arraycopy(crc2B, 0, msgReturn, pushMsg.size, crc2B.size)
        SLog.d(TAG, msgReturn.toHexString())
        return msgReturn
    }

    abstract fun productDescribe(): String

    companion object {

        /**
         * These are the mode bytes that subclasses put at index 3 of each frame, right after the
         * two-byte device id.
         */
        const val CONTROL_MODE:Byte = 3
        const val READ_MODE:Byte = 1
        const val WRITE_MODE:Byte = 2
        const val BACK_MODE:Byte = 4


        private const val TAG = "Autorails_Command:"

    }

}
