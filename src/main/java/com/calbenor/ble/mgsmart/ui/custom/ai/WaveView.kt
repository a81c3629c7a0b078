package com.calbenor.ble.mgsmart.ui.custom.ai

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.calbenor.ble.mgsmart.R

/**
 * The voice wave under the AI ball: a row of bars whose height follows the speech volume while a
 * recording runs (startRecord), and a flat line once it stops (stopRecord).
 */
class WaveView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val BAR_COUNT = 24
    // The recogniser reports volume from 0 to 30.
    private val MAX_VOLUME = 30f

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.txtBlue)
        strokeCap = Paint.Cap.ROUND
    }
    private val mLevels = FloatArray(BAR_COUNT)
    private var mRecording = false

    fun startRecord() {
        mRecording = true
        mLevels.fill(0f)
        invalidate()
    }

    fun stopRecord() {
        mRecording = false
        mLevels.fill(0f)
        invalidate()
    }

    /**
     * Shifts the bars one place left and adds the new volume on the right; ignored while not
     * recording.
     */
    fun setVolume(volume: Int) {
        if (!mRecording) return
        System.arraycopy(mLevels, 1, mLevels, 0, BAR_COUNT - 1)
        mLevels[BAR_COUNT - 1] = (volume / MAX_VOLUME).coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        if (w <= 0 || h <= 0) return
        val step = w.toFloat() / BAR_COUNT
        mPaint.strokeWidth = step / 2
        val centerY = paddingTop + h / 2f
        for (i in 0 until BAR_COUNT) {
            val x = paddingLeft + step * (i + 0.5f)
            // A bar is never shorter than its own width, so the silent wave still shows as a line.
            val half = maxOf(mLevels[i] * h / 2, mPaint.strokeWidth / 2)
            canvas.drawLine(x, centerY - half, x, centerY + half, mPaint)
        }
    }
}
