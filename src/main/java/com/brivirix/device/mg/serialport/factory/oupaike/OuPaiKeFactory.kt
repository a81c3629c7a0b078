/*
 * Returns a new bus door command builder on each call.
 */
package com.brivirix.device.mg.serialport.factory.oupaike

import com.brivirix.device.mg.serialport.factory.oupaike.product.BusDoorDevice

class OuPaiKeFactory {

    /**
     * 电动开关门
     */
    fun busDoorDevice() = BusDoorDevice()

}
