/*
 * Shows a message with a spinning progress icon while a device is being found, plus one button
 * that closes the dialog and then runs an optional callback. show starts the rotation and dismiss
 * cancels it, so the animation runs only while the dialog is open. The message and button text are
 * stored in fields that initAfter copies into the views, and the setters also write to the views
 * when they can be found.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog

class FindDeviceDialog(context: Context) :
    BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private var rotateAnimation: RotateAnimation? = null
    /**
     * Optional: the button handler checks isInitialized, so if it is left unset the button just
     * closes the dialog.
     */
    internal lateinit var mCallback: () -> Unit

    private var mMsg: String = "设备闪烁中..."
    private var mConfirmTxt: String = "找到了"

    override fun initLayout(): Int = R.layout.dialog_find_panel

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(
            arrayOf(
                findViewById<Button>(R.id.btnFind)
            ), View.OnClickListener {
                when (it.id) {
                    R.id.btnFind -> {
                        // The dialog is dismissed first, so the spinner has stopped before the
                        // callback runs.
                        dismiss()
                        if (this::mCallback.isInitialized) {
                            mCallback()
                        }
                    }
                }
            })

        findViewById<TextView>(R.id.tvName).text = mMsg
        findViewById<Button>(R.id.btnFind).text = mConfirmTxt
    }



    private fun startAnim(){
        // Cancels any earlier animation first, so repeated show calls do not leave an old one
        // running.
        stopAnim()
        // One full turn about the icon's own centre, at 0.5 of its width and height.
        rotateAnimation = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        rotateAnimation?.fillAfter = true
        // Each turn takes 1500 ms and repeats without end, and the linear interpolator keeps the
        // speed constant, so the icon turns at 240 degrees per second.
        rotateAnimation?.duration = 1500
        rotateAnimation?.repeatMode = Animation.RESTART
        rotateAnimation?.repeatCount = ValueAnimator.INFINITE
        rotateAnimation?.interpolator = LinearInterpolator()
        rotateAnimation?.let {
            findViewById<ImageView>(R.id.ivProgress).startAnimation(it)
        }
    }

    override fun show() {
        super.show()
        startAnim()
    }

    private  fun stopAnim(){
        rotateAnimation?.cancel()
    }

    fun setCallback(callback: () -> Unit){
        mCallback = callback
    }

    fun setMessage(message:String){
        this.mMsg = message
        if(findViewById<TextView>(R.id.tvName)!= null){
            findViewById<TextView>(R.id.tvName).text = message
        }
    }

    fun setConfirmTxt(txt:String){
        this.mConfirmTxt = txt
        if(findViewById<Button>(R.id.btnFind)!= null){
            findViewById<Button>(R.id.btnFind).text = txt
        }
    }

    override fun dismiss() {
        stopAnim()
        super.dismiss()
    }

}
