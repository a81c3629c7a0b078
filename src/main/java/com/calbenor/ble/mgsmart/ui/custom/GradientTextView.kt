/*
 * Draws text with a black drop shadow under a horizontal gold gradient. onDraw paints the text
 * twice: first with the shadow and no shader, then again on top with either the gradient shader or
 * none. setNeedGradient switches the second pass between the two and redraws. The edit icon
 * helpers set or clear a drawable on the right of the text.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.calbenor.ble.mgsmart.R

@SuppressLint("AppCompatCustomView")
class GradientTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    //起始颜色
    private val mStartColor = ContextCompat.getColor(context, R.color.golden_light)

    //结束颜色
    private val mEndColor = ContextCompat.getColor(context, R.color.golden_dark)

    /**
     * Read on every onDraw; setNeedGradient flips it and invalidates so the change shows at once.
     */
    private var needGradient = true
    private var isShadow = true
    private var mEditIconRes = R.mipmap.ic_edit_name_blue

    override fun onDraw(canvas: Canvas?) {
        // First pass: draws the shadow in the plain text color, then clears the shadow layer so
        // the second pass adds no second shadow.
        if (isShadow) {
            paint.setShadowLayer(5f, 3f, 3f, Color.parseColor("#000000"));
            paint.run {
                shader = null
                super.onDraw(canvas)
                clearShadowLayer()
            }
        }
        if (needGradient) {
            val rect = Rect()
            val text = text.toString()
            paint.getTextBounds(text, 0, text.length, rect)
            // Runs from x=0 to text size times character count, a rough width; for example, size
            // 40 with 5 characters gives 200 px, and CLAMP keeps the end color past that.
            val shader = LinearGradient(
                0f,
                0f,
                paint.textSize * text.length + 0f,
                0f,
                mStartColor,
                mEndColor,
                Shader.TileMode.CLAMP
            )
            paint.shader = shader
        } else {
            paint.shader = null
        }

        // Second pass, drawn over the shadowed text.
        super.onDraw(canvas)
    }

    fun setNeedGradient(needGradient: Boolean) {
        this.needGradient = needGradient
        this.invalidate()
    }

    fun addEditIcon() {
        // Does nothing if the drawable can't be loaded; otherwise the left, top and bottom
        // drawables are cleared too.
        context.getDrawable(mEditIconRes)?.let {
            setCompoundDrawablesWithIntrinsicBounds(null, null, it, null)
        }

    }

    /**
     * Clears all four compound drawables, not just the edit icon.
     */
    fun removeEditIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

    }

}
