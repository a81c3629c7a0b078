/*
 * Asks the user to re-enter the login password and runs a caller-supplied action only when it
 * matches the stored account. A text watcher keeps the confirm button disabled while the field is
 * blank, and show empties the field each time. setPswDialogCallBack attaches the confirm handler:
 * a match runs the callback and dismisses, while a mismatch clears the field and shows a toast.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.utils.AccountUtils

class InputPasswordDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {


    override fun initLayout(): Int {
        return R.layout.dialog_inpur_password
    }

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.btnCancel), object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }

        })

        // Button state follows the field: blank or whitespace-only text switches to the btn_def
        // background and disables it, and any other text uses btn_login and enables it.
        findViewById<EditText>(R.id.edtPsw).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.edtPsw).text.isBlank()) {
                    findViewById<Button>(R.id.btnSure).setBackgroundResource(R.drawable.btn_def)
                    findViewById<Button>(R.id.btnSure).isEnabled = false
                } else {
                    findViewById<Button>(R.id.btnSure).setBackgroundResource(R.drawable.btn_login)
                    findViewById<Button>(R.id.btnSure).isEnabled = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    override fun show() {
        super.show()
        // Clearing the text fires the watcher above, so each reopen also puts the confirm button
        // back to its disabled look.
        findViewById<EditText>(R.id.edtPsw).text.clear()
    }


    /**
     * Until this is called the confirm button has no click handler; it returns the dialog so the
     * call can be chained after construction.
     */
    fun setPswDialogCallBack(callBack: () -> Unit): InputPasswordDialog {
        ClickUtils.applySingleDebouncing(mView.findViewById<View>(R.id.btnSure), object : View.OnClickListener {
            override fun onClick(v: View?) {
                KeyboardUtils.hideSoftInput(mView.findViewById<View>(R.id.btnSure))
                if (findViewById<EditText>(R.id.edtPsw).text.isBlank()) {
                    ToastUtils.showShort("请输入登录密码!")
                } else {
                    val inputPwd = findViewById<EditText>(R.id.edtPsw).text.toString()
                    val user = AccountUtils.getInstance().getUserInfo()
                    user?.let {
                        // The typed text is hashed with EncryptUtils' MD5 hex before a plain
                        // string equality check, so the stored password must be held in that same
                        // hex form to match.
                        val inputMd5 = EncryptUtils.encryptMD5ToString(inputPwd)
                        if (it.password == inputMd5) {
                            callBack()
                            dismiss()
                        } else {
                            findViewById<EditText>(R.id.edtPsw).text.clear()
                            ToastUtils.showShort("密码错误!")
                        }
                    } ?: ToastUtils.showShort("密码错误!")


                }
            }

        })
        return this
    }
}
