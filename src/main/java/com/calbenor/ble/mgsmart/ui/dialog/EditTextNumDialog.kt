/*
 * Asks for a whole number and passes it to a listener. setOldNum and setTitleInfo write straight
 * into the views without keeping a copy. Cancel only hides the keyboard and closes, and the
 * confirm handler exists only after addClickBackValue has been called.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class EditTextNumDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    override fun initAfter() {
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnCancel), View.OnClickListener {
            KeyboardUtils.hideSoftInput(findViewById<Button>(R.id.btnSure))
            dismiss()
        })
    }

    override fun initLayout(): Int = R.layout.dialog_edit_text_num

    /**
     * Shows the dialog and returns it so calls can be chained.
     */
    fun showDialog(): EditTextNumDialog {
        super.show()
        return this
    }

    fun setTitleInfo(info: CharSequence): EditTextNumDialog {
        findViewById<GradientTextView>(R.id.tvTitle).text = info
        return this
    }

    /**
     * Fills the field with the current value and puts the cursor after its last digit; for
     * example, 120 gives "120" with the cursor at 3.
     */
    fun setOldNum(value: Int): EditTextNumDialog {
        findViewById<EditText>(R.id.edtValue).text = Editable.Factory.getInstance().newEditable(value.toString())
        findViewById<EditText>(R.id.edtValue).setSelection(value.toString().length)
        return this
    }

    fun addClickBackValue(listener: (Int) -> Unit) {
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnSure), View.OnClickListener {
            if (findViewById<EditText>(R.id.edtValue).text.isBlank()) {
                ToastUtils.showShort("请输入值")
            } else {
                // The blank check only rules out empty or whitespace text. toIntOrNull returns
                // null for anything that is not an Int, such as "3000000000" or "1.5".
                val value = findViewById<EditText>(R.id.edtValue).text.toString().toIntOrNull()
                // Also null for text such as " 7", where the leading space gets past the blank
                // check but cannot be part of an Int, so the user sees the same toast.
                if (value == null) {
                    ToastUtils.showShort("请输入值")
                    return@OnClickListener
                }
                // The listener runs before the keyboard is hidden and the dialog closes.
                listener(value)
                KeyboardUtils.hideSoftInput(findViewById<Button>(R.id.btnSure))
                dismiss()
            }
        })
    }
}
