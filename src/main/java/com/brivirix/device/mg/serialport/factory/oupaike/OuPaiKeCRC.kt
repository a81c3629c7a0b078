/*
 * Appends a check value to a command by adding up every byte and converting the total to bytes
 * with to2ByteL.
 */
package com.brivirix.device.mg.serialport.factory.oupaike

import com.brivirix.device.mg.serialport.utils.to2ByteL
import com.brivirix.device.mg.serialport.utils.toIntU

object OuPaiKeCRC {

    fun commandCheck(msg:ByteArray): ByteArray {
        var sum = 0
        for (byte in msg){
            sum += byte.toIntU()
        }
        val crc16 = sum.to2ByteL()
        // The converted sum goes after the unchanged message bytes in a new, longer array.
        val checkCommand = ByteArray(msg.size + crc16.size)
        System.arraycopy(msg,0,checkCommand,0,msg.size)
        System.arraycopy(crc16,0,checkCommand,msg.size,crc16.size)
        return checkCommand
    }

}
