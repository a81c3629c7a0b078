/*
 * Creates a new panel product on each call: panel3In1 returns a PanelUART, and panel3Or1 returns a
 * Panel3Or1.
 */
package com.brivirix.device.mg.serialport.factory.forick

import com.brivirix.device.mg.serialport.factory.forick.product.Panel3Or1
import com.brivirix.device.mg.serialport.factory.forick.product.PanelUART

class ForickFactory {
    fun panel3In1() = PanelUART()
    fun panel3Or1() = Panel3Or1()
}
