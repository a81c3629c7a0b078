/*
 * Supplies the four fan speed labels, automatic and then levels one to three.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

internal object SpeedListFactory : () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> {
        return arrayListOf("自动", "一档", "二档", "三挡")
    }
}
