package com.calbenor.ble.mgsmart.ui.atv.setting.system

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.calbenor.ble.mgsmart.ui.dialog.AuditMeshDialog

class AuditMeshItemClickListener(val owner:AuditMeshAtv)
    : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The dialog is created on the first click and then kept on the owner for reuse.
        if (owner.auditDialog == null) {
            owner.auditDialog = AuditMeshDialog(owner)
        }
        // The chosen item is stored on the owner so the refuse and sure listeners, built from this
        // listener, can reach it.
        owner.auditMesh = owner.auditList[position]
        owner.auditDialog!!.setInfoBean(owner.auditList[position])
            .addRefuseClickListener(
                AuditMeshRefuseClickListener(
                    this
                )
            )
            .addSureClickListener(
                AuditMeshSureClickListener(
                    this
                )
            )
            .show()
    }
}
