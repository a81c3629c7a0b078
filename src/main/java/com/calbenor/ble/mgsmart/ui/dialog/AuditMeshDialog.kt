package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.ui.adapter.atv.HistoryListAdapter

/**
 * A home handed over to this user: refuse or accept it, and on accepting whether its members keep
 * their roles. Either answer closes the dialog. Setters return the dialog so calls chain.
 */
class AuditMeshDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private val tvMeshName: TextView = mView.findViewById(R.id.tvMeshName)!!
    private val tvHandInfo: TextView = mView.findViewById(R.id.tvHandInfo)!!
    private val cbKeepMember: CheckBox = mView.findViewById(R.id.cbKeepMember)!!

    private var refuseListener: (() -> Unit)? = null
    private var sureListener: ((Boolean) -> Unit)? = null

    override fun initLayout(): Int = R.layout.dialog_audit_mesh

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(mView.findViewById<Button>(R.id.btnRefuse)!!) {
            dismiss()
            refuseListener?.invoke()
        }
        ClickUtils.applySingleDebouncing(mView.findViewById<Button>(R.id.btnSure)!!) {
            dismiss()
            sureListener?.invoke(cbKeepMember.isChecked)
        }
    }

    fun setInfoBean(bean: AuditMeshInfoBean): AuditMeshDialog {
        tvMeshName.text = bean.meshName ?: ""
        tvHandInfo.text = "移交人：${bean.userName ?: ""}  ${HistoryListAdapter.getTimeDate(bean.createTime)}"
        cbKeepMember.isChecked = true
        return this
    }

    fun addRefuseClickListener(listener: () -> Unit): AuditMeshDialog {
        refuseListener = listener
        return this
    }

    /**
     * listener gets whether the members keep their roles.
     */
    fun addSureClickListener(listener: (Boolean) -> Unit): AuditMeshDialog {
        sureListener = listener
        return this
    }
}
