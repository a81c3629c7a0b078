package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

/**
 * Asks for a name. Sure hands the text to the callback and closes; an empty name or one longer
 * than 30 UTF-8 bytes (10 Chinese characters) is refused with a toast. Setters return the dialog
 * so calls chain; the field keeps what setContent put in it.
 */
class InputNameDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private val tvTitle: TextView = mView.findViewById(R.id.tvTitle)!!
    private val edtName: EditText = mView.findViewById(R.id.edtName)!!
    private val btnCancel: Button = mView.findViewById(R.id.btnCancel)!!
    private val btnSure: Button = mView.findViewById(R.id.btnSure)!!

    private var callBack: ((String) -> Unit)? = null

    override fun initLayout(): Int = R.layout.dialog_input_name

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(btnCancel) {
            KeyboardUtils.hideSoftInput(edtName)
            dismiss()
        }
        ClickUtils.applySingleDebouncing(btnSure) {
            val name = edtName.text.toString()
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort("请输入名称后保存")
                return@applySingleDebouncing
            }
            if (name.toByteArray(Charsets.UTF_8).size > MAX_NAME_BYTES) {
                ToastUtils.showShort("名称过长，请重新输入")
                return@applySingleDebouncing
            }
            KeyboardUtils.hideSoftInput(edtName)
            callBack?.invoke(name)
            dismiss()
        }
    }

    fun setDialogTitle(title: String): InputNameDialog {
        tvTitle.text = title
        return this
    }

    fun setHint(hint: String): InputNameDialog {
        edtName.hint = hint
        return this
    }

    /**
     * Fills the field with content and puts the cursor at its end; null empties it.
     */
    fun setContent(content: String?): InputNameDialog {
        edtName.setText(content ?: "")
        edtName.setSelection(edtName.text.length)
        return this
    }

    fun setCallBackName(callBack: (String) -> Unit): InputNameDialog {
        this.callBack = callBack
        return this
    }

    companion object {
        private const val MAX_NAME_BYTES = 30
    }
}
