/*
 * Builds a labelled seek bar with minus and plus buttons from layout_mg_seek_bar and the MGSeekBar
 * styleable attributes. Drags, taps on the step buttons and calls to setProgress all reach the
 * inner seek bar's change listener. That listener forwards each value to MGSeekBarListener and
 * refreshes the progress text. A separate callback with isEnd true marks a finished user action,
 * which is either a released drag or a single step. The text comes from the listener's
 * setShowText, and falls back to the plain number when there is no listener or it returns null.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.calbenor.ble.mgsmart.R

class MGSeekBar : RelativeLayout {

    constructor(context: Context) : super(context) {
        initLayout(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initLayout(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout(context, attrs)
    }

    /**
     * Null until setListener is called; every use is a safe call, so events before then only
     * update the text.
     */
    private var mListener: MGSeekBarListener? = null


    private fun initLayout(context: Context, attrs: AttributeSet?) {
        // Inflates into this view first, because initTyped and the click wiring look up children
        // by id.
        View.inflate(context, getLayoutId(), this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MGSeekBar)
        initTyped(typedArray)
        // Recycled right after reading, since TypedArray instances are pooled by the framework.
        typedArray.recycle()

        findViewById<ImageView>(R.id.imgAdd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var currentProgress = findViewById<AppCompatSeekBar>(R.id.seekbar).progress
                // Stepping stops at max: at progress 100 with max 100, a tap does nothing and no
                // callback fires.
                if (currentProgress < findViewById<AppCompatSeekBar>(R.id.seekbar).max) {
                    currentProgress += 1
                    // Setting progress here also fires the seek bar listener with fromUser false.
                    // The outer listener therefore sees this value twice: first as (false, false),
                    // then as (true, true) on the next line.
                    findViewById<AppCompatSeekBar>(R.id.seekbar).progress = currentProgress
                    mListener?.onProgressChanged(this@MGSeekBar, currentProgress, true, true)
                }
            }
        })
        findViewById<ImageView>(R.id.imgMinus).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                var currentProgress = findViewById<AppCompatSeekBar>(R.id.seekbar).progress
                // The lower bound is 0, so a tap at 0 is ignored.
                if (currentProgress > 0) {
                    currentProgress -= 1
                    findViewById<AppCompatSeekBar>(R.id.seekbar).progress = currentProgress
                    mListener?.onProgressChanged(this@MGSeekBar, currentProgress, true, true)
                }
            }
        })

        findViewById<AppCompatSeekBar>(R.id.seekbar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Reported on every change with isEnd false, including programmatic changes where
                // fromUser is false.
                mListener?.onProgressChanged(this@MGSeekBar, progress, fromUser, false)
                val showText: String = mListener?.setShowText(this@MGSeekBar, progress) ?: progress.toString()
                findViewById<TextView>(R.id.tvProgress).text = showText

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
                // Releasing a drag reports the final value again, this time as a finished user
                // action.
                mListener?.onProgressChanged(this@MGSeekBar, findViewById<AppCompatSeekBar>(R.id.seekbar).progress, true, true)
                val showText: String = mListener?.setShowText(this@MGSeekBar, findViewById<AppCompatSeekBar>(R.id.seekbar).progress) ?: findViewById<AppCompatSeekBar>(R.id.seekbar).progress.toString()
                findViewById<TextView>(R.id.tvProgress).text = showText
            }

        })
    }


    public fun setListener(listener: MGSeekBarListener) {
        this.mListener = listener
    }


    /**
     * Goes through the seek bar, so when the value changes the listener gets (progress, false,
     * false) and the text updates; no isEnd callback is sent.
     */
    public fun setProgress(progress: Int) {
        findViewById<AppCompatSeekBar>(R.id.seekbar).progress = progress
    }

    private fun initTyped(typedArray: TypedArray) {
        // A missing label falls back to a single space, and a missing max falls back to 100.
        val label = typedArray.getString(R.styleable.MGSeekBar_leftText) ?: " "
        val max = typedArray.getInt(R.styleable.MGSeekBar_seekMax, 100)
        val progressDraw: Drawable? = typedArray.getDrawable(R.styleable.MGSeekBar_seekProgressDrawable)
        // Only a drawable supplied in the attributes replaces the one from the layout.
        if (progressDraw != null) {
            findViewById<AppCompatSeekBar>(R.id.seekbar).progressDrawable = progressDraw
        }
        findViewById<TextView>(R.id.tvLabel).text = label
        findViewById<AppCompatSeekBar>(R.id.seekbar).max = max
    }

    fun getLayoutId(): Int {
        return R.layout.layout_mg_seek_bar
    }

    public interface MGSeekBarListener {
        /**
         * mgSeekBar : 当前展示的View
         * progress : 当前seekBar的值
         * isFromUser : 是否是用户触发
         */
        fun onProgressChanged(mgSeekBar: MGSeekBar, progress: Int, isFromUser: Boolean, isEnd: Boolean)


        /**
         * 将需要展示的文字描述返回来
         */
        fun setShowText(mgSeekBar: MGSeekBar, progress: Int): String?
    }

}
