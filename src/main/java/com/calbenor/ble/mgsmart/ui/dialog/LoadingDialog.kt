/*
 * A non-cancelable loading dialog with an optional hint line. Text stored by setDefTxt is applied
 * on each show and cleared on dismiss, so a default hint lasts for a single showing.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

class LoadingDialog : BaseDialog {

    private var defText = ""

    constructor(context: Context) : super(context, R.style.BaseDialogNoBgStyle)

    constructor(context: Context, theme: Int) : super(context, theme) {

    }


    override fun initLayout(): Int {
        return R.layout.dialog_loading
    }

    override fun initAfter() {
        setCancelable(false)

    }

    /**
     * Empty text hides the hint view entirely rather than showing a blank line.
     */
    fun setTxtInfo(str: CharSequence) {
        if (android.text.TextUtils.isEmpty(str)) {
            findViewById<TextView>(R.id.tvHint).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvHint).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvHint).text = str
        }
    }

    override fun show() {
        super.show()
        if (!TextUtils.isEmpty(defText))
            setTxtInfo(defText)
    }

    override fun dismiss() {
        super.dismiss()
        if (!TextUtils.isEmpty(defText))
            defText = ""
    }

    /**
     * Takes effect only at the next show, and the argument must actually be a String.
     */
    fun setDefTxt(charSequence: CharSequence) {
        defText = charSequence as String
    }
}
