package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Hue/saturation colour wheel: the angle is the hue, the distance from the centre the saturation
 * (white in the middle, full colour at the rim), always at full brightness. A touch picks the colour
 * under the finger and reports it to the subscribers; shouldPropagate is true only when the finger
 * is lifted, so callers can send the final value once.
 */
class ColorPickerView : View {
    private val wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val satPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private var markerRadius = 0f
    private val hsv = floatArrayOf(0f, 1f, 1f)
    private val observers: MutableList<(color: Int, fromUser: Boolean, shouldPropagate: Boolean) -> Unit> =
        mutableListOf()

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
        markerPaint.style = Paint.Style.STROKE
        markerPaint.strokeWidth = 3 * resources.displayMetrics.density
        markerRadius = 10 * resources.displayMetrics.density
    }

    fun subscribe(observer: (color: Int, fromUser: Boolean, shouldPropagate: Boolean) -> Unit) {
        observers.add(observer)
    }

    /**
     * Moves the marker to the hue and saturation of [color] (its brightness is not shown) and tells
     * the subscribers, as a change not made by the user.
     */
    fun setInitialColor(color: Int) {
        Color.colorToHSV(color, hsv)
        hsv[2] = 1f
        invalidate()
        notifyColor(false, false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Square: the wheel takes the full width unless the height is fixed smaller.
        val width = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val height = if (heightMode == MeasureSpec.EXACTLY) MeasureSpec.getSize(heightMeasureSpec) else width
        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
        radius = (minOf(w, h) / 2f - markerRadius).coerceAtLeast(1f)
        // Hues around the circle, red at 0 degrees going the same way as atan2 on screen.
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f % 360f, 1f, 1f)) }
        wheelPaint.shader = SweepGradient(centerX, centerY, hues, null)
        satPaint.shader = RadialGradient(centerX, centerY, radius, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(centerX, centerY, radius, wheelPaint)
        canvas.drawCircle(centerX, centerY, radius, satPaint)
        val angle = Math.toRadians(hsv[0].toDouble())
        val x = centerX + (Math.cos(angle) * hsv[1] * radius).toFloat()
        val y = centerY + (Math.sin(angle) * hsv[1] * radius).toFloat()
        // A dark ring shows on light colours, a white one on the dark rim.
        markerPaint.color = if (hsv[1] < 0.5f) Color.DKGRAY else Color.WHITE
        canvas.drawCircle(x, y, markerRadius, markerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Keeps a scrolling parent from taking the drag.
                parent?.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP)
                val dx = event.x - centerX
                val dy = event.y - centerY
                var hue = Math.toDegrees(Math.atan2(dy.toDouble(), dx.toDouble())).toFloat()
                if (hue < 0) hue += 360f
                hsv[0] = hue
                hsv[1] = (Math.hypot(dx.toDouble(), dy.toDouble()).toFloat() / radius).coerceIn(0f, 1f)
                hsv[2] = 1f
                invalidate()
                notifyColor(true, event.action == MotionEvent.ACTION_UP)
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                notifyColor(true, true)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun notifyColor(fromUser: Boolean, shouldPropagate: Boolean) {
        val color = Color.HSVToColor(hsv)
        for (observer in observers) {
            observer(color, fromUser, shouldPropagate)
        }
    }
}
