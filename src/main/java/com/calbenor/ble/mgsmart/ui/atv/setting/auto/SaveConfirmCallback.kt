/*
 * Saves the scene through the presenter once the save prompt is confirmed.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

internal class SaveConfirmCallback(private val atv: AdvancedSceneAtv) : () -> Unit {

    override fun invoke() {
        atv.mPresenter.save()
    }

}
