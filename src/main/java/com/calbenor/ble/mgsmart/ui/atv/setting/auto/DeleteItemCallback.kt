/*
 * Runs when the removal dialog is confirmed, taking one action off the currently checked time
 * point.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean
import com.calbenor.ble.mgsmart.ui.custom.TimerShaftView

internal class DeleteItemCallback(
    private val atv: AdvancedSceneAtv,
    private val position: Int,
    private val item: AdvanceActionBean
) : () -> Unit {

    override fun invoke() {
        // The row goes from the adapter by its saved position. The presenter is then told which
        // item to drop under the time now checked on the shaft.
        atv.mAdapter.removeAt(position)
        atv.mPresenter.delItem(atv.findViewById<TimerShaftView>(R.id.viewTimeShaft).getCheckTime(), item)
    }

}
