/*
 * Dialog that asks for a name, rejects an empty field with a toast, and hands the text to a
 * caller-supplied callback before closing. addCreateBack and showDialog both return the dialog so
 * callers can chain them, and the cancel button only dismisses.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

/**
 *  @description : 新增时输入名称
 */
class AddDesignDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    override fun initLayout() = R.layout.dialog_add_design

    override fun initAfter() {

        // 取消
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnCancel), View.OnClickListener {
            dismiss()
        })

    }

    /**
     * Registers the confirm button's click handling; the listener runs only for non-empty input,
     * and the dialog then dismisses itself.
     */
    fun addCreateBack(listener: ((String) -> Unit)): AddDesignDialog {
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnSure), View.OnClickListener {
            // 判断是否为空
            val editable = findViewById<EditText>(R.id.edtName).text
            // Only empty text is refused; a value made of spaces such as "  " passes through
            // unchanged.
            if (editable.isNullOrEmpty()) {
                ToastUtils.showShort("请输入名字")
                return@OnClickListener
            }
            listener.invoke(findViewById<EditText>(R.id.edtName).text.toString())
            dismiss()
        })
        return this
    }

    fun showDialog(): AddDesignDialog {
        super.show()
        return this
    }
}
