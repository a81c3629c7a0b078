package com.calbenor.ble.mgsmart.ui.dialog

import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.ui.atv.engineer.HandOverMeshAtv
import com.calbenor.ble.mgsmart.ui.atv.setting.QRScanAtv

/**
 * Second confirmation before handing over the home picked on atv. Going on opens the scanner
 * (with phone input) for the receiving user's code; its result returns to atv.
 */
class AskHandOverMeshDialog(private val atv: HandOverMeshAtv) :
    BaseDialog(atv, R.style.BaseDialogNoBgStyle) {

    private val tvMessage: TextView = mView.findViewById(R.id.tvMessage)!!

    override fun initLayout(): Int = R.layout.dialog_ask_hand_over_mesh

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(mView.findViewById<Button>(R.id.btnCancel)!!) { dismiss() }
        ClickUtils.applySingleDebouncing(mView.findViewById<Button>(R.id.btnSure)!!) {
            dismiss()
            QRScanAtv.openQRAtv(atv, true)
        }
    }

    override fun show() {
        val name = atv.handMesh?.meshName ?: ""
        tvMessage.text = "是否将系统“$name”转交给其他用户？请扫描对方的用户二维码或输入对方手机号。"
        super.show()
    }
}
