/*
 * Binds the name and password fields of dialog_create_mesh and its cancel button. Cancel hides the
 * soft keyboard and then dismisses. show runs the base show first and then clears both fields.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

/**
 * Asks for a new home's name and password. Each show starts with empty fields; cancel closes it.
 */
class CreateMeshDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private val edtName: EditText = mView.findViewById(R.id.edtName)!!
    private val edtPsd: EditText = mView.findViewById(R.id.edtPsd)!!

    override fun initLayout(): Int = R.layout.dialog_create_mesh

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(mView.findViewById<Button>(R.id.btnCancel)!!) {
            KeyboardUtils.hideSoftInput(edtName)
            dismiss()
        }
    }

    override fun show() {
        super.show()
        edtName.text.clear()
        edtPsd.text.clear()
    }
}
