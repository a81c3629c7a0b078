/*
 * Handles a pick in the fan speed spinner by showing its label, passing the matching speed
 * constant to the presenter, and redrawing the list.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import android.widget.TextView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.ComfortConst

internal class SpeedSelectListener(private val atv: AdvancedSceneAtv) : (Int) -> Unit {
    override fun invoke(no: Int) {
        val tvSpeed = atv.findViewById<TextView>(R.id.tvSpeed)
        tvSpeed.text = atv.mSpeedList[no]
        // Index 0 means automatic, 1 and 2 map to those levels, and any higher index falls to
        // level 3.
        val speedType = when (no) {
            0 -> ComfortConst.SPEED_LEVEL_AUTO
            1 -> ComfortConst.SPEED_LEVEL_1
            2 -> ComfortConst.SPEED_LEVEL_2
            else -> ComfortConst.SPEED_LEVEL_3
        }
        atv.mPresenter.setSpeed(speedType)
        atv.mAdapter.notifyDataSetChanged()
    }

}
