/*
 * Vertical curtain control where seek bar progress runs opposite to the open percent shown on the
 * button and the label, so each handler converts with 100 minus the value. User changes on the
 * button and the seek bar keep each other in step. When a gesture ends, sendData turns the
 * progress back into an open percent and sends runToValue to every device in the control list.
 * setOpenPercent updates the display from outside without sending anything. Touches are consumed,
 * and parent interception is blocked.
 */
package com.calbenor.ble.mgsmart.ui.custom.thirdview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.ui.custom.CurtainVerBtn
import com.calbenor.ble.mgsmart.ui.custom.VerticalSeekBar
import com.brivirix.device.mg.serialport.MGSerialPort
import kotlinx.android.synthetic.main.view_ctl_third_curtain_ver.view.*

/**
 * 窗帘
 *
 */
class ThirdCurtainVerView : BaseThirdView, CurtainVerBtn.OnCurtainBtnChangerListener, VerticalSeekBar.OnVerticalSeekBarChangeBack {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun initAfter() {
        mCurtainVerBtn.setListener(this)
        vSeekBar.setSeekBack(this)

        // Starts at the midpoint, where both scales agree at 50.
        vSeekBar.progress = 50
        mCurtainVerBtn.setPercent(50)
    }

    override fun onCurtainBtnChange(percent: Int, isEnd: Boolean, isUser: Boolean) {
        if (isUser) {
            // For example, a button value of 30% sets seek bar progress to 70.
            vSeekBar.progress = 100 - percent
            tvPercent.text = "$percent%"
        }
        if (isEnd && isUser) {
            // sendData expects the seek bar progress, which is the inverse of the button percent
            sendData(100 - percent)
        }
    }

    override fun onVerticalSeekBarChangeBack(offset: Int, isUser: Boolean, isEnd: Boolean) {
        if (isUser) {
            // For example, offset 80 shows 20% and sets the button to 20.
            tvPercent.text = "${100 - offset}%"
            mCurtainVerBtn.setPercent(100 - offset)
        }
        if (isEnd && isUser) {
            sendData(offset)
        }
    }

    /**
     * 设置为开的比例
     *
     */
    fun setOpenPercent(progress: Int) {
        // Takes seek bar progress rather than open percent, so progress 25 shows 75% open; it
        // sends no command.
        vSeekBar.progress = progress
        val percent = 100 - progress
        mCurtainVerBtn.setPercent(percent)
        tvPercent.text = "$percent%"
    }

    // Expects seek bar progress: progress 70 becomes open percent 30, which is sent to each device
    // with its id narrowed by toByte.
    fun sendData(progress: Int) {
        mListener?.getCtlDevList()?.forEach {
            val openPercent = 100 - progress
            val command = MGSerialPort.instance.leManLi.curtainAccordion().runToValue(
                it.deviceId.toByte(),
                openPercent
            )
            mListener?.onSendCtlData(it, command)
        }

    }

    override fun getLayoutId(): Int = R.layout.view_ctl_third_curtain_ver

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Consumes every touch so it does not reach views behind this control.
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Stops a scrolling parent from taking over vertical drags on the seek bar or the button.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
