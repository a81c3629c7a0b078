package com.calbenor.ble.mgsmart.ui.atv.setting.group

/**
 * Sure callback of the save dialog: a screen opened for an existing group updates it, otherwise a
 * new group is created from the selection.
 */
internal class HintSureCallback(private val atv: GroupChoiceDeviceAtv) : () -> Unit {

    override fun invoke() {
        if (atv.getGroupId() == null) {
            atv.mPresenter.createGroup()
        } else {
            atv.mPresenter.updateGroup()
        }
    }

}
