/*
 * A single shared listener with no state, which stores the house-area visibility flag from the new
 * checked state and ignores which button changed.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.widget.CompoundButton
import com.calbenor.ble.mgsmart.utils.MySPUtils

internal object HouseAreaCheckedListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            MySPUtils.saveShowHouseArea(true)
        } else {
            MySPUtils.saveShowHouseArea(false)
        }
    }

}
