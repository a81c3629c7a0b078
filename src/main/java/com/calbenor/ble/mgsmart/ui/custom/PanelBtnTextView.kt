/*
 * A text view that can paint its text with a horizontal gradient between two colors taken from
 * resources. onDraw puts the gradient on the text paint, or removes it, before the superclass
 * draws the text. setNeedGradient switches the mode and asks for a redraw.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.calbenor.ble.mgsmart.R

class PanelBtnTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val mStartColor = ContextCompat.getColor(context, R.color.golden_light)
    private val mEndColor = ContextCompat.getColor(context, R.color.golden_dark)
    private var needGradient = true

    override fun onDraw(canvas: Canvas) {
        if (needGradient) {
            // The gradient runs from x 0 to the measured width at y 0, so the colors change only
            // across the width. CLAMP repeats the end colors beyond that range. The gradient is
            // rebuilt on every draw, so it follows the current width.
            val linearGradient = LinearGradient(
                    0f,
                    0f,
                    this.measuredWidth.toFloat(),
                    0f,
                    mStartColor,
                    mEndColor,
                    Shader.TileMode.CLAMP)
            paint.shader = linearGradient
        } else {
            // The paint is reused between draws, so without clearing it the last gradient would
            // stay on the text.
            paint.shader = null
        }
        super.onDraw(canvas)
    }

    fun setNeedGradient(needGradient: Boolean) {
        this.needGradient = needGradient
        // Redraws the view so that onDraw applies the new mode.
        invalidate()
    }
}
