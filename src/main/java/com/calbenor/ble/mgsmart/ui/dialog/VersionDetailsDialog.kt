package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

/**
 * Shows what the current app version brought; the button closes it.
 */
class VersionDetailsDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private val tvContent: TextView = mView.findViewById(R.id.tvContent)!!

    override fun initLayout(): Int = R.layout.dialog_version_details

    override fun initAfter() {
        tvContent.movementMethod = ScrollingMovementMethod.getInstance()
        ClickUtils.applySingleDebouncing(mView.findViewById<Button>(R.id.btnSure)!!) { dismiss() }
    }

    /**
     * Shows the dialog with content as the version notes; null shows none.
     */
    fun show(content: String?) {
        tvContent.text = content ?: ""
        tvContent.scrollTo(0, 0)
        show()
    }
}
