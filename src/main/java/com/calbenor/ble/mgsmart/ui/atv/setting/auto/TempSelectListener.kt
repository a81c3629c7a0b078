/*
 * Turns a temperature spinner pick into degrees, shows it, and stores it through the presenter.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import android.widget.TextView
import com.calbenor.ble.mgsmart.R

internal class TempSelectListener(private val atv: AdvancedSceneAtv) : (Int) -> Unit {
    override fun invoke(no: Int) {
        // The spinner list starts at 10°, so index 0 gives 10 and index 22 gives 32.
        val temp = no + 10
        val tvTemp = atv.findViewById<TextView>(R.id.tvTemp)
        tvTemp.text = String.format("%s°C", temp)
        atv.mPresenter.setTemp(temp)
        atv.mAdapter.notifyDataSetChanged()
    }
}
