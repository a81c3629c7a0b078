package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

/**
 * Hint with an optional icon, a message and a right (sure) button; the left (cancel) button shows
 * once it has a text. Either button runs its callback, then closes the dialog. Setters return the
 * dialog so calls chain.
 */
class HintDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    /**
     * The icon states a hint can show.
     */
    enum class State(val iconRes: Int) {
        Wrong(R.mipmap.ic_wrong_yellow),
        Error(R.mipmap.ic_error)
    }

    private val ivIcon: ImageView = mView.findViewById<ImageView>(R.id.ivHintIcon)
    private val tvMessage: TextView = mView.findViewById<TextView>(R.id.tvHintMessage)
    private val btnLeft: Button = mView.findViewById<Button>(R.id.btnHintLeft)
    private val btnRight: Button = mView.findViewById<Button>(R.id.btnHintRight)

    private var sureCallback: (() -> Unit)? = null
    private var cancelCallback: (() -> Unit)? = null

    override fun initLayout(): Int = R.layout.dialog_hint

    override fun initAfter() {
        ClickUtils.applyGlobalDebouncing(btnLeft) {
            cancelCallback?.invoke()
            dismiss()
        }
        ClickUtils.applyGlobalDebouncing(btnRight) {
            sureCallback?.invoke()
            dismiss()
        }
    }

    fun setMessage(msg: CharSequence): HintDialog {
        tvMessage.text = msg
        return this
    }

    fun setIcon(resId: Int): HintDialog {
        ivIcon.setImageResource(resId)
        ivIcon.visibility = View.VISIBLE
        return this
    }

    fun setIconState(state: State): HintDialog {
        return setIcon(state.iconRes)
    }

    fun setLeftBtnText(text: CharSequence): HintDialog {
        btnLeft.text = text
        btnLeft.visibility = View.VISIBLE
        return this
    }

    fun setRightBtnText(text: CharSequence): HintDialog {
        btnRight.text = text
        return this
    }

    fun setSureCallback(callback: () -> Unit): HintDialog {
        sureCallback = callback
        return this
    }

    fun setCancelCallback(callback: () -> Unit): HintDialog {
        cancelCallback = callback
        return this
    }
}
