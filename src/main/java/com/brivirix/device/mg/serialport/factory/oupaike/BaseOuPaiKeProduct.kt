/*
 * Supplies product classes with a blank ten-byte command frame and the checksum step.
 */
package com.brivirix.device.mg.serialport.factory.oupaike

abstract class BaseOuPaiKeProduct {

    private val frameHead = byteArrayOf(0x5A,0xA5.toByte())
    fun getEmptyCommand(): ByteArray {
        // A new zeroed array is made on each call, and only the two head bytes are set.
        val empty = ByteArray(10)
        System.arraycopy(frameHead,0,empty,0,frameHead.size)
        return empty
    }

    fun checkCommand(push:ByteArray) = OuPaiKeCRC.commandCheck(push)

    abstract fun productDescribe():String

}
