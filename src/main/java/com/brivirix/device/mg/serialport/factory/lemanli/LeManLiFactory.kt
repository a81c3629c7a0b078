/*
 * Returns a new CurtainAccordion on each call and keeps no state.
 */
package com.brivirix.device.mg.serialport.factory.lemanli

import com.brivirix.device.mg.serialport.factory.lemanli.product.CurtainAccordion

class LeManLiFactory {
    fun curtainAccordion(): CurtainAccordion {
        return CurtainAccordion()
    }
}
