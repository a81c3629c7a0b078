/*
 * Horizontal curtain control made of a seek bar, a button widget, plus and minus buttons and a
 * percent label. Its progress is the inverse of the open percent: setOpenPercent(30) shows 70, and
 * every value sent out is 100 minus progress. User changes from the buttons, the widget or a
 * finished drag reach curtainHorListener as (100 - progress, true, true). It takes every touch and
 * stops parents from intercepting.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout

import kotlinx.android.synthetic.main.layout_curtain_hor.view.*

class LayoutCurtainHor : BaseRelativeLayout, CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener, SeekBar.OnSeekBarChangeListener {

    companion object {
        /**
         * Amount the plus and minus buttons change progress per tap.
         */
        private const val STEP_UP = 5
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun getLayoutId(): Int = R.layout.layout_curtain_hor

    private var curtainHorListener: CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener? =
        null


    fun setCurtainHorListener(curtainHorListener: CurtainHorizontalBtn.OnCurtainHorizontalBtnChangerListener?) {
        this.curtainHorListener = curtainHorListener
    }

    override fun initAfter() {
        mCurtainBtnHor.setListener(this)
        mSeekBarHor.setOnSeekBarChangeListener(this)
        // The two step buttons go through ClickUtils global debouncing, so rapid taps are dropped.
        ClickUtils.applyGlobalDebouncing(arrayOf(ivJia, ivJian)) {
            onClickIv(it)
        }
    }

    // Steps progress by 5 and clamps it to 0..100; for example, 97 plus 5 gives 102, stored as
    // 100, and the listener gets 0.
    private fun onClickIv(view: View) {
        var progress = mSeekBarHor.progress
        when (view.id) {
            R.id.ivJia -> {
                progress += STEP_UP
            }
            R.id.ivJian -> {
                progress -= STEP_UP
            }
        }
        if (progress > 100) progress = 100
        if (progress < 0) progress = 0

        // The listener is told before the seek bar and widget update.
        curtainHorListener?.onCurtainHorizontalBtnChanger(100 - progress, true, true)

        mSeekBarHor.progress = progress
        mCurtainBtnHor.setPercent(progress)
    }

    // Widget callback: user moves sync the seek bar, the label always updates, and the inverted
    // value is sent only when the gesture ends.
    override fun onCurtainHorizontalBtnChanger(percent: Int, isUser: Boolean, end: Boolean) {
        if (isUser) {
            mSeekBarHor.progress = percent
        }
        tvPercent.text = String.format("%s%%", percent)
        if (isUser && end) {
            curtainHorListener?.onCurtainHorizontalBtnChanger(100 - percent, true, true)
        }
    }

    override fun getSelBleCount(): Int {
        // Returns 0 when no listener is set.
        return curtainHorListener?.getSelBleCount() ?: 0
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Remembered so onStopTrackingTouch reports only drags the user made.
        seekBarFromUser = fromUser
        if (fromUser) {
            mCurtainBtnHor.setPercent(progress)
            tvPercent.text = String.format("%s%%", progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    // Sends the inverted value once, on release, then clears the flag.
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (!seekBarFromUser) {
            return
        }
        seekBarFromUser = false
        curtainHorListener?.onCurtainHorizontalBtnChanger(100 - seekBar.progress, true, true)
    }

    private var seekBarFromUser = false

    // Takes an open percent and sets both views to its inverse; the label is not updated here.
    fun setOpenPercent(percent: Int) {
        mCurtainBtnHor.setPercent(100 - percent)
        mSeekBarHor.progress = 100 - percent
    }

    // Returning true uses up every touch so none fall through to views behind.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Sent on every event so a scrolling parent can't take over a drag.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }
}
