/*
 * Lets the user set a repeat count and an interval in seconds, with chained setters that prefill
 * the two fields, relabel the confirm button and show the dialog. The confirm handler exists only
 * after addConfirmEvent is called; it rejects an empty field, and otherwise it passes on the count
 * and the interval converted to milliseconds before closing.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

/**
 * 循环次数和时间间隔设置dialog
 */
class CycleSetDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    override fun initLayout(): Int = R.layout.dialog_cycle_setting

    override fun initAfter() {
        //取消
        ClickUtils.applyGlobalDebouncing(
            findViewById<Button>(R.id.btnCancel),
        ) {
            dismiss()
        }
    }

    fun setInitData(count: Int, time: Int): CycleSetDialog {
        findViewById<EditText>(R.id.edtCount).setText("$count")
        // The time goes into the field unchanged, so callers pass seconds even though
        // addConfirmEvent reports milliseconds.
        findViewById<EditText>(R.id.edtTime).setText("$time")

        return this
    }

    fun setConfirmText(text: String): CycleSetDialog {
        findViewById<Button>(R.id.btnSure).text = text

        return this
    }

    fun showDialog(): CycleSetDialog {
        super.show()
        return this
    }

    fun addConfirmEvent(listener: (c: Int, t: Int) -> Unit): CycleSetDialog {
        //确定
        ClickUtils.applySingleDebouncing(
            findViewById<Button>(R.id.btnSure),
        ) {
            val count = findViewById<EditText>(R.id.edtCount).text.toString()
            val time = findViewById<EditText>(R.id.edtTime).text.toString()
            if (TextUtils.isEmpty(count) || TextUtils.isEmpty(time)) {
                ToastUtils.showShort("请输入循环次数和间隔时间")
                return@applySingleDebouncing
            }

            //输出
            listener.invoke(count.toInt(), time.toInt() * 1000)

            KeyboardUtils.hideSoftInput(findViewById<Button>(R.id.btnSure))
            dismiss()
        }

        return this
    }
}
