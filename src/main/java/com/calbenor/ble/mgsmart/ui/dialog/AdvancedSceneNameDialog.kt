/*
 * Dialog that edits an automation scene's name and intro. setInitData pre-fills both fields,
 * setConfirmText relabels the confirm button, and addConfirmEvent checks the input and returns
 * both values. The builder methods return the dialog so they can be chained with showDialog.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

/**
 *  @description : 自定义高级场景名称
 */
class AdvancedSceneNameDialog(context: Context) :
    BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    override fun initLayout() = R.layout.dialog_dynamic_scene_name

    override fun initAfter() {
        // 取消
        ClickUtils.applyGlobalDebouncing(findViewById<Button>(R.id.btnCancel)) { dismiss() }
    }

    fun setInitData(title: String, intro: String): AdvancedSceneNameDialog {
        findViewById<EditText>(R.id.edtName).setText(title)
        findViewById<EditText>(R.id.edtIntro).setText(intro)
        return this
    }

    fun setConfirmText(text: String): AdvancedSceneNameDialog {
        findViewById<Button>(R.id.btnSure).text = text
        return this
    }

    fun showDialog(): AdvancedSceneNameDialog {
        super.show()
        return this
    }

    /**
     * The name must be non-empty, while the intro may be blank. On success the listener gets both
     * strings, then the keyboard is hidden and the dialog is closed.
     */
    fun addConfirmEvent(listener: ((name: String, intro: String) -> Unit)): AdvancedSceneNameDialog {
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnSure), View.OnClickListener {
            // 判断是否为空
            val name = findViewById<EditText>(R.id.edtName).text.toString()
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort("请输入自动化场景名称")
                return@OnClickListener
            }
            val intro = findViewById<EditText>(R.id.edtIntro).text.toString()
            listener.invoke(name, intro)
            // Runs before dismiss, while the confirm button is still attached to the dialog's
            // window.
            KeyboardUtils.hideSoftInput(findViewById<Button>(R.id.btnSure))
            dismiss()
        })
        return this
    }

}
