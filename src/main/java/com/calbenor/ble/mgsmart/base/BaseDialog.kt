package com.calbenor.ble.mgsmart.base

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatDialog

import com.calbenor.ble.mgsmart.R

/**
 * Base dialog: the layout of initLayout is its content from construction on, so a subclass can
 * fill its views before the first show; initAfter runs once, when the dialog is first created.
 */
abstract class BaseDialog : AppCompatDialog {

    protected val mView: View

    constructor(context: Context) : super(context, R.style.BaseDialogNoBgStyle)

    constructor(context: Context, theme: Int) : super(context, theme)

    init {
        mView = LayoutInflater.from(getContext()).inflate(initLayout(), null)
        setContentView(mView)
        // Back closes the dialog, a touch outside does not; a subclass may change both later.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        window?.setWindowAnimations(R.style.pop_and_dialog_anim_style)
    }

    protected abstract fun initLayout(): Int

    protected abstract fun initAfter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAfter()
    }

    /**
     * Sets the window size, centred; a height of -1 keeps the current height.
     */
    protected fun setDialogWindowAttr(windowWidth: Int, windowHeight: Int) {
        val window = window ?: return
        val lp = window.attributes ?: return
        lp.gravity = Gravity.CENTER
        lp.width = windowWidth
        if (windowHeight != -1) {
            lp.height = windowHeight
        }
        window.attributes = lp
    }
}
