package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import android.widget.TextView
import com.calbenor.ble.mgsmart.R

internal class SpeedSelectListener(private val atv: AdvancedSceneAtv) : (Int) -> Unit {
    override fun invoke(no: Int) {
        val tvSpeed = atv.findViewById<TextView>(R.id.tvSpeed)
        tvSpeed.text = atv.mSpeedList[no]
        // Positions 0..2 pass through unchanged; any other position becomes speed type 3.
        val speedType = when (no) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 3
        }
        atv.mPresenter.setSpeed(speedType)
        // Redraw rows so they show the new speed.
        atv.mAdapter.notifyDataSetChanged()
    }

}
