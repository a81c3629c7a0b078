package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * Bar over the hue range (red through yellow, green, cyan, blue, magenta back to red) with a thumb
 * filled in the current colour, placed at that colour's hue. The picker screen sets it from the
 * colour chosen elsewhere; it takes no touches.
 */
class ColorSeekBar : View {
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val barRect = RectF()
    private var thumbRadius = 0f
    private var color: Int = Color.RED
    private var position = 0f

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

    private fun init() {
        thumbRadius = 10 * resources.displayMetrics.density
        thumbStrokePaint.style = Paint.Style.STROKE
        thumbStrokePaint.strokeWidth = 2 * resources.displayMetrics.density
        thumbStrokePaint.color = Color.DKGRAY
    }

    /**
     * Shows [color] on the thumb and moves the thumb to its hue (0..360 across the bar).
     */
    fun setColorByInt(color: Int) {
        this.color = color
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        position = hsv[0] / 360f
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val barHeight = thumbRadius
        barRect.set(thumbRadius, (h - barHeight) / 2f, w - thumbRadius, (h + barHeight) / 2f)
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f % 360f, 1f, 1f)) }
        barPaint.shader = LinearGradient(barRect.left, 0f, barRect.right, 0f, hues, null, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, barPaint)
        val x = barRect.left + position * barRect.width()
        thumbPaint.color = color
        canvas.drawCircle(x, height / 2f, thumbRadius, thumbPaint)
        canvas.drawCircle(x, height / 2f, thumbRadius, thumbStrokePaint)
    }
}
