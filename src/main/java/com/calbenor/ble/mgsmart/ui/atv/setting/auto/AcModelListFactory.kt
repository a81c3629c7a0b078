/*
 * Supplies the four air-conditioner mode labels, in list order, for the mode picker.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

internal object AcModelListFactory :  () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> {
        return arrayListOf("制冷", "制热", "除湿", "送风")
    }

}
