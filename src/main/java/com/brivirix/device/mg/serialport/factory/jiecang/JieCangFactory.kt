/*
 * Returns a new JieCang product object on each call; the factory keeps no state, so instances are
 * never shared.
 */
package com.brivirix.device.mg.serialport.factory.jiecang

import com.brivirix.device.mg.serialport.factory.jiecang.product.LiftCabinet
import com.brivirix.device.mg.serialport.factory.jiecang.product.TranslationDesk

class JieCangFactory {

    /**移动餐桌
     */
    fun translationDesk(): TranslationDesk {
        return TranslationDesk()
    }

    fun liftCabinet(): LiftCabinet {
        return LiftCabinet()
    }
}
