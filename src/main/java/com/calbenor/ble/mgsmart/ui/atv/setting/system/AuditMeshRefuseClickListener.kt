package com.calbenor.ble.mgsmart.ui.atv.setting.system

/**
 * Refuse button of the audit dialog: answers the picked hand-over with a refusal.
 */
internal class AuditMeshRefuseClickListener(private val listener: AuditMeshItemClickListener) : () -> Unit {

    override fun invoke() {
        listener.owner.mPresenter.auditHandOverMesh(AuditMeshAtv.STATUS_REFUSE, false)
    }

}
