/*
 * Shows a confirm/cancel prompt for switching connection mode, then a progress view, then a
 * result. Each setter stores its text, icon or callback in a field and also applies it to the view
 * when findViewById finds one. initAfter applies the stored values to the layout. Pressing confirm
 * hides the hint, shows the progress area and runs sureCallBack. setConnectComplete then restores
 * the hint with a success or error icon and message, hides cancel and replaces sureCallBack. A
 * later confirm press goes through the same handler and runs that new callback. Cancel dismisses
 * the dialog before running its callback.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

class ConnectModeChangeDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    /**
     * setIconState maps each state to one title icon drawable.
     */
    enum class State {
        Success,
        Error,
        Wrong
    }

    /**
     * These hold values set before the views exist; null leaves the layout's default in place.
     */
    private var dialogTitle: CharSequence? = null
    private var leftBtnText: CharSequence? = null
    private var rightBtnText: CharSequence? = null
    private var iconId: Int? = null
    private var cancelCallBack: (() -> Unit)? = null

    override fun initLayout() = R.layout.dialog_connect_mode_change
    override fun initAfter() {
        // Cancel stays hidden unless a cancel label was stored.
        findViewById<Button>(R.id.btnCancel).visibility = View.GONE
        dialogTitle?.let { findViewById<TextView>(R.id.tvTitle).apply { text = it } }
        leftBtnText?.let {
            findViewById<Button>(R.id.btnCancel).apply {
                text = it
                visibility = View.VISIBLE
            }
        }
        rightBtnText?.let { findViewById<Button>(R.id.btnSure).apply { text = it } }
        iconId?.let { changeTvDrawableLeft(context, findViewById<TextView>(R.id.tvTitle), it) }

        // One debounced handler serves both buttons and branches on the clicked view's id.
        ClickUtils.applySingleDebouncing(arrayOf(findViewById<Button>(R.id.btnSure), findViewById<Button>(R.id.btnCancel))) {
            when (it.id) {
                R.id.btnSure -> {
                    findViewById<LinearLayout>(R.id.llHint).run {
                        visibility = View.GONE
                    }
                    findViewById<RelativeLayout>(R.id.rlProgress).run {
                        visibility = View.VISIBLE
                    }
                    // The dialog stays open in its progress state until setConnectComplete
                    // switches it back.
                    sureCallBack?.invoke()
                }
                R.id.btnCancel -> {
                    // The dialog is dismissed before the cancel callback runs.
                    dismiss()
                    cancelCallBack?.invoke()
                }

            }
        }
    }

    /**
     * setConnectComplete overwrites this with its own callback.
     */
    private var sureCallBack: (() -> Unit)? = null
    fun setSureCallback(callback: () -> Unit): ConnectModeChangeDialog {
        this.sureCallBack = callback
        return this
    }
    fun setCancelCallback(callback: () -> Unit): ConnectModeChangeDialog {
        this.cancelCallBack = callback
        return this
    }
    fun setMessage(title: CharSequence): ConnectModeChangeDialog {
        dialogTitle = title
        findViewById<TextView>(R.id.tvTitle)?.apply { text = title }
        return this
    }

    fun setIcon(iconId: Int): ConnectModeChangeDialog {
        this.iconId = iconId
        findViewById<TextView>(R.id.tvTitle)?.let { changeTvDrawableLeft(context, it, iconId) }
        return this
    }

    fun setIconState(state: State): ConnectModeChangeDialog {
        when (state) {
            State.Success -> setIcon(R.mipmap.ic_success)
            State.Wrong -> setIcon(R.mipmap.ic_wrong_yellow)
            State.Error -> setIcon(R.mipmap.ic_error)
        }
        return this
    }

    fun setCancelBtnText(text: CharSequence): ConnectModeChangeDialog {
        leftBtnText = text
        findViewById<Button>(R.id.btnCancel)?.apply {
            this.text = text
            visibility = View.VISIBLE
        }
        return this
    }

    fun setConfirmBtnText(text: CharSequence): ConnectModeChangeDialog {
        rightBtnText = text
        findViewById<Button>(R.id.btnSure)?.apply { this.text = text }
        return this
    }

    /**
     * Call when the operation started from confirm has ended. isSuccess chooses the icon, message
     * and button label. The callback becomes the action of the next confirm press.
     */
    fun setConnectComplete(isSuccess: Boolean, callback: (() -> Unit)) {
        if (isSuccess) {
            setIconState(State.Success)
            setMessage("切换成功，点击确认进入系统设置界面")
            setConfirmBtnText("确认")
        } else {
            setMessage("蓝牙连接失败！")
            setConfirmBtnText("好的")
            setIconState(State.Error)
        }
        findViewById<RelativeLayout>(R.id.rlProgress).run {
            visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.llHint).run {
            visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.btnCancel).run {
            this.visibility = View.GONE
        }
        sureCallBack = callback
    }

    /**
     * 改变TextView左边图片
     */
    private fun changeTvDrawableLeft(context: Context, myTextview: TextView, drawableId: Int) {
        // An id of 0 clears the left drawable instead of loading a resource.
        if (drawableId == 0) {
            myTextview.setCompoundDrawables(null, null, null, null)
            return
        }
        val drawable = context.resources.getDrawable(drawableId)
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // used.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        myTextview.setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * Every show resets to the hint state with cancel visible, even when no cancel label was set
     * and initAfter had hidden the button.
     */
    override fun show() {
        super.show()
        findViewById<LinearLayout>(R.id.llHint).run {
            visibility = View.VISIBLE
        }
        findViewById<RelativeLayout>(R.id.rlProgress).run {
            visibility = View.GONE
        }
        findViewById<Button>(R.id.btnCancel).run {
            this.visibility = View.VISIBLE
        }
    }

    override fun dismiss() {
        super.dismiss()
    }

}
