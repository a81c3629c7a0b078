/*
 * Holds one shared instance, created through a private holder object, whose properties give out a
 * command factory for each device vendor.
 */
package com.brivirix.device.mg.serialport

import com.brivirix.device.mg.serialport.factory.autorail.AutorailsFactory
import com.brivirix.device.mg.serialport.factory.forick.ForickFactory
import com.brivirix.device.mg.serialport.factory.jiecang.JieCangFactory
import com.brivirix.device.mg.serialport.factory.lemanli.LeManLiFactory
import com.brivirix.device.mg.serialport.factory.oupaike.OuPaiKeFactory

class MGSerialPort private constructor() {

    companion object {

        const val BASE_TAG = "MGSerialPort"

        /**
         * This is the only way to reach the object, because the constructor is private.
         */
        val instance = MGSerialPortHolder.holder

    }

    private object MGSerialPortHolder {
        val holder = MGSerialPort()
    }

    /**
     * This getter has no backing field, so every read of this property or of the other factory
     * properties builds a new factory.
     */
    val forick: ForickFactory get() = ForickFactory()

    val autorails: AutorailsFactory get() = AutorailsFactory()

    val leManLi: LeManLiFactory get() = LeManLiFactory()

    val jieCang: JieCangFactory get() = JieCangFactory()

    val ouPaiKe: OuPaiKeFactory get() = OuPaiKeFactory()

}
