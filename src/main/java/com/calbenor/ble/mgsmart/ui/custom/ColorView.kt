/*
 * Draws a square color swatch as a rectangle inset by the blur width. When the view is selected,
 * the same rectangle also gets a blurred outer glow and a thin outline in a light color derived
 * from the swatch color. init builds the three paints once, and onDraw sets each paint's color on
 * every draw.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ColorView : View {
    private val blurWidth: Float = 8f
    private val strokeWidth: Float = 2f

    private var centerX: Float = 0f
    private var centerY: Float = 0f
    private var lightPaint: Paint? = null
    private var bgPaint: Paint? = null
    private var strokePaint: Paint? = null
    private var color: Int = Color.parseColor("#EC3E3E")

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    fun init() {
        lightPaint = Paint()
        bgPaint = Paint()
        bgPaint?.style = Paint.Style.FILL
        strokePaint = Paint()
        strokePaint?.style = Paint.Style.STROKE
        strokePaint?.strokeWidth = strokeWidth
        // BlurMaskFilter is not rendered under hardware acceleration on older Android versions, so
        // the view draws in a software layer; the OUTER blur paints only outside the shape's edge.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        lightPaint?.maskFilter = BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.OUTER)
    }

    fun setColor(color: Int) {
        this.color = color
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        centerX = (measuredWidth / 2 + left).toFloat()
        centerY = (measuredHeight / 2 + top).toFloat()
        // Height follows the width spec, keeping the view square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The order matters when selected: glow first, then the fill over it, then the stroke on
        // top, so the blur shows only around the edges. For a width of 100 the rect runs from left
        // 8 to right 100 - 16 = 84.
        if (isSelected) {
            lightPaint?.color = getBlurColor()
            canvas.drawRect(
                blurWidth,
                blurWidth,
                measuredWidth - blurWidth * 2,
                measuredHeight - blurWidth * 2,
                lightPaint!!
            )

            bgPaint?.color = color
            canvas.drawRect(
                blurWidth,
                blurWidth,
                measuredWidth - blurWidth * 2,
                measuredHeight - blurWidth * 2,
                bgPaint!!
            )

            strokePaint?.color = getBlurColor()
            canvas.drawRect(
                blurWidth,
                blurWidth,
                measuredWidth - blurWidth * 2,
                measuredHeight - blurWidth * 2,
                strokePaint!!
            )
        } else {
            bgPaint?.color = color
            canvas.drawRect(
                blurWidth,
                blurWidth,
                measuredWidth - blurWidth * 2,
                measuredHeight - blurWidth * 2,
                bgPaint!!
            )
        }
    }

    /**
     * Keeps the hue but sets saturation to 0 and value to 1, which gives white for any input
     * color; for example #EC3E3E becomes #FFFFFF.
     */
    private fun getBlurColor(): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[1] = 0f
        hsv[2] = 1f
        return Color.HSVToColor(hsv)
    }
}
