package com.calbenor.ble.mgsmart.ui.atv.setting.system

/**
 * Accept button of the audit dialog: takes over the picked home, keeping its members' roles when
 * keepMembers is set.
 */
internal class AuditMeshSureClickListener(private val listener: AuditMeshItemClickListener) : (Boolean) -> Unit {

    override fun invoke(keepMembers: Boolean) {
        listener.owner.mPresenter.auditHandOverMesh(AuditMeshAtv.STATUS_ACCEPT, keepMembers)
    }

}
