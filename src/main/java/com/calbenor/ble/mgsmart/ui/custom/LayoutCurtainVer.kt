/*
 * Pairs a CurtainVerBtn with a VerticalSeekBar and a percentage label, and keeps them mirrored so
 * that the button's percent is 100 minus the seek bar's progress. A user change on either child is
 * copied to the other child and to the label. When that gesture ends, the outer listener receives
 * the value on the seek bar's scale. setOpenPercent pushes a value in from outside through the
 * same mapping, and the touch handling stops the parent from taking over gestures that start here.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseLinearLayout

/**
 * 布帘窗
 */
class LayoutCurtainVer : BaseLinearLayout, CurtainVerBtn.OnCurtainBtnChangerListener, VerticalSeekBar.OnVerticalSeekBarChangeBack {


    /**
     * Receives only finished user changes, and always on the seek bar's scale (100 minus the
     * button percent).
     */
    private var listener : CurtainVerBtn.OnCurtainBtnChangerListener? = null
    public fun setListener(listener : CurtainVerBtn.OnCurtainBtnChangerListener){
        this.listener = listener
    }

    constructor(context: Context):super(context)

    constructor(context: Context,attrs: AttributeSet?) : super(context,attrs)

    constructor(context: Context,attrs: AttributeSet?,defStyleAttrs : Int) : super(context,attrs,defStyleAttrs)

    override fun getLayoutId(): Int {
        return R.layout.layout_curtain_ver
    }



    override fun initAfter() {
        findViewById<CurtainVerBtn>(R.id.mCurtainVerBtn).setListener(this)
        findViewById<VerticalSeekBar>(R.id.vSeekBar).setSeekBack(this)
        // Both children start at 50, which is its own mirror, so they agree before any input
        // arrives.
        findViewById<VerticalSeekBar>(R.id.vSeekBar).setProgress(50)
        findViewById<CurtainVerBtn>(R.id.mCurtainVerBtn).setPercent(50)
    }


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Requested on every dispatched event so that an enclosing parent does not take over a
        // drag that started on the button or the seek bar.
        parent.requestDisallowInterceptTouchEvent(true)
        return super.dispatchTouchEvent(ev)
    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Consumes any event that no child took, so it does not bubble up to the parent.
        return true
    }

    /**
     *  CurtainVerBtn的回调
     *
     *  percent: 百分比(正常)
     *
     *  end : 结束
     *
     *  isUser : 是否用户
     */
    override fun onCurtainBtnChange(percent: Int, end: Boolean, isUser: Boolean) {
        // Example: dragging the button to 30 sets the seek bar to 70 and the label to 30%.
        if (isUser) {
            findViewById<VerticalSeekBar>(R.id.vSeekBar).setProgress(100 - percent)
            findViewById<TextView>(R.id.tvPercent).text = String.format("%s%%", percent)
        }
        if (end && isUser) {
            // Converted back to the seek bar's scale, so 30 is reported as 70, which matches what
            // the seek bar path reports.
            listener?.onCurtainBtnChange(100 - percent, true, true)
        }
    }

    /**
     * VerticalSeekBar 回调
     *
     *  progress : 百分比(正常)
     *
     *  isUser : 是否用户
     *
     *  end : 结束
     */
    override fun onVerticalSeekBarChangeBack(progress: Int, isUser: Boolean, end: Boolean) {
        if (isUser) {// 触摸
            // Example: progress 70 shows 30% and moves the button to 30.
            findViewById<TextView>(R.id.tvPercent).text = String.format("%s%%", 100 - progress)
            findViewById<CurtainVerBtn>(R.id.mCurtainVerBtn).setPercent(100 - progress)
        }

        if (end && isUser) {

            listener?.onCurtainBtnChange(progress, true, true)
        }

    }



    /**
     * 外部设置 openPercent(无需回调)
     */
    fun setOpenPercent(openPercent: Int) {
        // The seek bar takes openPercent as it is, while the button and label take 100 -
        // openPercent, so 20 gives seek bar 20, button 80 and label 80%.
        findViewById<VerticalSeekBar>(R.id.vSeekBar).progress = openPercent
        findViewById<CurtainVerBtn>(R.id.mCurtainVerBtn).setPercent(100 - openPercent)
        findViewById<TextView>(R.id.tvPercent).text = String.format("%s%%", 100 - openPercent)


    }

}
