/*
 * Lets the user replace a lightness percentage or an RGB colour. The caller picks the mode with
 * setReplaceLightness or setReplaceColor. Each of these shows the old value, pre-fills the edit
 * field with it, and binds the confirm button to parse the edited text and pass the new value to
 * the listener. Input that cannot be parsed keeps the dialog open and does not call the listener.
 * The cancel button, bound in initAfter, hides the keyboard and closes.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView

class ColorReplaceDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    override fun initLayout() = R.layout.dialog_color_replace
    override fun initAfter() {
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnCancel)) {
            // Any view in the dialog's window is enough to find the soft keyboard to hide.
            KeyboardUtils.hideSoftInput(findViewById<Button>(R.id.btnSure))
            dismiss()
        }
    }

    fun showDialog(): ColorReplaceDialog {
        super.show()
        return this
    }

    fun setTitleInfo(info: CharSequence): ColorReplaceDialog {
        findViewById<GradientTextView>(R.id.tvTitle).apply {
            text = info
        }
        return this
    }

    fun setReplaceLightness(init: Int, listener: (Int) -> Unit): ColorReplaceDialog {
        findViewById<TextView>(R.id.tvOldColor).run {
            text = "$init%"
        }
        findViewById<EditText>(R.id.edtNewColor).run {
            setText("$init%")
        }
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnSure)) {
            val newLightnessText = findViewById<EditText>(R.id.edtNewColor).text.toString()
            // Cleared input closes the dialog without calling the listener.
            if (TextUtils.isEmpty(newLightnessText)) {
                dismiss()
                return@applySingleDebouncing
            }
            // Strips the "%" the field was pre-filled with, so "45%" or "45" both give 45. Text
            // such as "abc" returns early, leaving the dialog open. The number's range is not
            // checked.
            listener.invoke(newLightnessText.removeSuffix("%").trim().toIntOrNull() ?: return@applySingleDebouncing)
            dismiss()
        }
        return this
    }

    fun setReplaceColor(color: Int, listener: (Int) -> Unit): ColorReplaceDialog {
        findViewById<TextView>(R.id.tvOldColor).run {
            // Shows decimal channels; colour 0xFF1020FF reads "16,32,255".
            text = "${Color.red(color)},${Color.green(color)},${Color.blue(color)}"
        }
        findViewById<TextView>(R.id.tvOldColor).run {
            setTextColor(color)
        }

        findViewById<EditText>(R.id.edtNewColor).run {
            setText("${Color.red(color)},${Color.green(color)},${Color.blue(color)}")
        }
        ClickUtils.applySingleDebouncing(findViewById<Button>(R.id.btnSure)) {
            // Expects "r,g,b". Any part that is not an integer aborts the whole click, so "255, 0,
            // 12" gives [255, 0, 12] but "255,x,12" does nothing.
            val content = findViewById<EditText>(R.id.edtNewColor).text.toString().split(",").map { it.trim().toIntOrNull() ?: return@applySingleDebouncing }
            // A list that is not exactly three numbers is ignored. Color.rgb then packs the three
            // channels with full alpha.
            if (content.size != 3) return@applySingleDebouncing
            listener.invoke(Color.rgb(content[0], content[1], content[2]))
            dismiss()
        }
        return this
    }
}
