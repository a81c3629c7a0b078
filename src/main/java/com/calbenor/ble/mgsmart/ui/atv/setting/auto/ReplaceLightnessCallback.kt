/*
 * Receives the brightness percent from the replace dialog and stores it as a level.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

internal class ReplaceLightnessCallback(private val atv: AdvancedSceneAtv, private val item: AdvanceActionBean) :
    (Int) -> Unit {

    override fun invoke(value: Int) {
        // percent2Level reverses the level2Percent conversion applied when the dialog was opened.
        atv.mPresenter.replaceLightness(item, DeviceUtil.percent2Level(value))
    }

}
