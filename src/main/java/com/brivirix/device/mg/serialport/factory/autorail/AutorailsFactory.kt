/*
 * Creates the curtain product for this vendor, a new object on every call.
 */
package com.brivirix.device.mg.serialport.factory.autorail

import com.brivirix.device.mg.serialport.factory.autorail.product.DreamCurtain

class AutorailsFactory {
    fun dreamCurtain() = DreamCurtain()
}
