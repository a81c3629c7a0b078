/*
 * Passes the color picked in the replace dialog, with its action item, to the presenter.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean

internal class ReplaceColorCallback(private val atv: AdvancedSceneAtv, private val item: AdvanceActionBean) :
    (Int) -> Unit {

    override fun invoke(color: Int) {
        atv.mPresenter.replaceColor(item, color)
    }

}
