/*
 * Draws a round light control and turns touches on it into brightness and color-temperature values
 * for a listener. onSizeChanged and onDraw derive geometry from the view size, then stack an outer
 * ring, a temperature marker turned by outAngle, a sweep-gradient arc, a brightness marker turned
 * by btnAngle and a central power image. onTouchEvent sorts the down point by its distance from
 * the centre into outer ring, inner ring or button, then passes angle changes from moves to
 * increaseAngle, which updates outAngle or btnAngle and lightnessPercent. The callback methods
 * throttle reports through the shared lastTime and always send the final value on release.
 * setLightness and setTemperature animate the same fields and report when their animation ends.
 */
package com.calbenor.ble.mgsmart.ui.custom.lightview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Gesture state (touchWho, isDown, isMove, currentAngle) lives across the events of one gesture,
 * while drawing reads only the angle and percent fields, so any change to those needs invalidate
 * or postInvalidate before it shows.
 */
class LightBtn2 @JvmOverloads constructor(context: Context,
                                          attrs: AttributeSet? = null,
                                          defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    companion object {
        private const val TAG = "LightBtn == >>"
        private const val OUT_WIDTH = 300  //外圆宽度
        private const val OUT_HEIGHT = 300  //外圆高度
        private const val INNER_WIDTH = 200 //内圆宽度
        private const val INNER_HEIGHT = 200  //内圆高度
        private const val BTN_WIDTH = 200 //按钮宽度
        private const val BTN_HEIGHT = 200 //按钮高度

        private const val WHO_NONE = -1    // 当前没有被点击
        private const val WHO_OUT = 0    // 触摸外圆
        private const val WHO_INNER = 1  // 触摸内圆
        private const val WHO_BTN = 2    // 触摸按钮

        /**
         * Temperature angles strictly between 110 and 245 degrees form a dead zone the marker
         * cannot rest in. The usable sweep is 360 − 135 = 225 degrees, the divisor in both percent
         * conversions.
         */
        private const val TEMP_UNABLE_START = 110f
        private const val TEMP_UNABLE_END = 245f
    }

    private var mDetector: GestureDetector? = null    //监听触摸事件
    /**
     * Recomputed at the start of every onTouchEvent from the listener's selection list. Every
     * callback checks it, and while it is false only end reports act, by showing a toast.
     */
    private var touchValid = false  //触摸有效

    /**
     * Supplies the selection list behind touchValid and receives every report. While it is null,
     * touchValid is false, so end reports only show the toast.
     */
    private var btnListener: OnLightBtnChangerListener? = null

    private var startX = 0f //外圆开始的头部x位置

    private var startY = 0f //外圆开始的头部y位置

    private var radius = 0 //控件半径
    private var middleRadius = 0 //中部内圆半径
    private var innerRadius = 0 //内圆半径

    private var centerX = 0f
    private var centerY = 0f

    private var isDown = false
    private var isMove = false
    /**
     * Time of the last throttled report, shared by the lightness and temperature callbacks, so a
     * report of one kind also delays the other.
     */
    private var lastTime = 0L
    /**
     * Minimum milliseconds between intermediate reports during a drag; end reports ignore it.
     */
    private var touchDelay: Long = 300   //触摸事件间隔

    private var enable = true //控件是否可用

    //位图资源
    private lateinit var outerBitmap: Bitmap         //外圆选中的资源
    private lateinit var outerOffBitmap: Bitmap      //外圆关闭的资源
    private var temperatureBitmap: Bitmap? = null   //色温选中的资源
    private lateinit var lightnessBitmap: Bitmap     //亮度按钮的资源
    private lateinit var lightnessOffBitmap: Bitmap  //亮度按钮的资源
    private var powerBitmapOff: Bitmap? = null //开关的 BMP
    private var powerBitmapOn: Bitmap? = null //开关的 BMP

    private var outerWidth = 600
    private var outerHeight = 600
    private var tempWidth = 40
    private var tempHeight = 28
    private var arcSize = 0
    private var lightnessWidth = 312
    private var lightnessHeight = 312

    private var powerW = 200
    private var powerH = 200

    //颜色渐变
    private var arcPaint: Paint? = null
    private lateinit var mArcColors: IntArray

    /**
     * Holds one of the WHO_ constants. initTouchWho sets it on ACTION_DOWN, and it returns to
     * WHO_NONE when a drag is released.
     */
    private var touchWho = -1
    /**
     * Temperature marker rotation in screen degrees (0 to the right, growing clockwise). Negative
     * values from the animation stand for the 245–360 side, so −25 draws like 335.
     */
    private var outAngle = 90f
    /**
     * Brightness marker rotation, clamped to 0..360 during drags; 360 means 100 percent.
     */
    private var btnAngle = 0f

    var downX = 0f
    var downY = 0f
    var moveX = 0f
    var moveY = 0f

    /**
     * Angle of the previous touch point from computeAngle; each move adds the difference to the
     * marker being dragged.
     */
    private var currentAngle = 0f

    /**
     * Brightness from 0 to 100. A value of 0 selects the off images for the ring, the marker and
     * the power button.
     */
    private var lightnessPercent = 0

    /**
     * Lit fraction of the gradient arc, from 0 to 1; after a drag it equals btnAngle / 360.
     */
    private var arcPercent = 0f

    /**
     * Distance in px from the centre to the middle of the gradient stroke; initAttrs replaces it
     * with the arcRadius attribute.
     */
    private var arcRadius: Int = 140

    private var arcPath: Path? = null

    //功能键是否可用
    private val mFunEnableMap: MutableMap<Int, Boolean> = mutableMapOf()

    /**
     * Reads the color array on every access and recycles the TypedArray. Both branches load
     * lightness_colors, so the result does not depend on touchWho.
     */
    private val colorsByArrayResId: IntArray
        get() {
            val typeArray: TypedArray
            typeArray = if (touchWho == 0) {
                //色温
                context.resources.obtainTypedArray(R.array.lightness_colors)
            } else {
                //亮度
                context.resources.obtainTypedArray(R.array.lightness_colors)
            }
            val colors = IntArray(typeArray.length())
            for (i in 0 until typeArray.length()) {
                colors[i] = typeArray.getColor(i, 0)
            }
            typeArray.recycle()
            return colors
        }

    /**
     * initAttrs has to run here because the draw methods use the lateinit bitmaps it decodes.
     */
    init {
        setSaveEnabled(true)
        //使用软件绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        initAttrs(context, attrs)
    }

    /**
     * Decodes every bitmap and reads sizes from the LightBtn styleable. Each size falls back to a
     * dp value converted with dp2px.
     */
    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        //初始化检测手势识别类
        mDetector = GestureDetector(context, OnThisBtnTouchManger())

        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.LightBtn)

        outerBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_light_out_on)
        outerOffBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_light_out_off)

        outerWidth = typeArray.getDimensionPixelSize(R.styleable.LightBtn_lightOutWidth, dp2px(OUT_WIDTH))
        outerHeight = typeArray.getDimensionPixelSize(R.styleable.LightBtn_lightOutHeight, dp2px(OUT_HEIGHT))


        temperatureBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_light_temp_point)

        lightnessBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_lightness_point)
        lightnessOffBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_lightness_point_off)
        lightnessWidth = typeArray.getDimensionPixelSize(R.styleable.LightBtn_lightnessWidth, dp2px(300))
        lightnessHeight = typeArray.getDimensionPixelSize(R.styleable.LightBtn_lightnessHeight, dp2px(300))

        // getDimensionPixelOffset truncates, while the sizes above use getDimensionPixelSize,
        // which rounds.
        arcSize = typeArray.getDimensionPixelOffset(R.styleable.LightBtn_arcSize, dp2px(10))
        arcRadius = typeArray.getDimensionPixelOffset(R.styleable.LightBtn_arcRadius, dp2px(150))

        powerBitmapOff = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_power_blue_off)
        powerBitmapOn = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_power_blue)
        powerW = typeArray.getDimensionPixelSize(R.styleable.LightBtn_powerWidth, dp2px(200))
        powerH = typeArray.getDimensionPixelSize(R.styleable.LightBtn_powerHeight, dp2px(200))

        arcPaint = Paint()
        arcPaint!!.isAntiAlias = true
        arcPath = Path()
        typeArray.recycle()
    }

    /**
     * dp转px
     */
    private fun dp2px(dp: Int): Int {
        // Scales by display density: 300 dp at density 2.0 gives 600 px. toInt truncates any
        // fraction.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
                context.resources.displayMetrics).toInt()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // All bands come from width alone, so a view that is not square still gets circular bands
        // sized by its width. A width of 600 gives radius 300, middleRadius 210 and innerRadius
        // 150.
        radius = width / 2
        middleRadius = (radius * 0.7).toInt()
        innerRadius = (radius * 0.5).toInt()
    }

    /**
     * Recomputes the centre and the top-left corner of the outerWidth × outerHeight box on every
     * frame. It then draws back to front, so the power image ends up on top.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        centerX = width / 2f
        centerY = height / 2f

        // Centres the box: width 800 and outerWidth 600 give startX 100. A box wider than the view
        // gives a negative offset.
        startX = (width - outerWidth) / 2f
        startY = (height - outerHeight) / 2f

        onDrawOuterBitmap(canvas)
        onDrawTemperatureBitmap(canvas)
        onDrawArc(canvas)
        onDrawLightnessBitmap(canvas)
        onDrawPowerBitmap(canvas)
    }

    /**
     * 绘制外圆的位图资源
     */
    private fun onDrawOuterBitmap(canvas: Canvas) {
        canvas.save()
        val outBmpW = outerBitmap.width
        val outBmpH = outerBitmap.height
        // Stretches the bitmap to fill the box exactly, ignoring its aspect ratio, then moves it
        // to startX, startY.
        val scaleW = outerWidth.toFloat() / outBmpW
        val scaleH = outerHeight.toFloat() / outBmpH
        val matrix = Matrix()
        matrix.preScale(scaleW, scaleH)
        matrix.postTranslate(startX, startY)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        // The ring shows its off image whenever brightness is 0.
        if (lightnessPercent <= 0) {
            canvas.drawBitmap(outerOffBitmap, matrix, paint)
        } else {
            canvas.drawBitmap(outerBitmap, matrix, paint)
        }
        canvas.restore()
    }

    /**
     * 绘制色温小圆点的位图
     */
    private fun onDrawTemperatureBitmap(canvas: Canvas) {
        canvas.save()
        val tmpBmpW = temperatureBitmap!!.width
        val tmpBmpH = temperatureBitmap!!.height
        //缩放系数
        val scaleW = outerWidth.toFloat() / tmpBmpW
        val scaleH = outerHeight.toFloat() / tmpBmpH

        //为Matrix设置缩放因子
        val matrix = Matrix()
        // The order is scale, translate, then rotate. Because postRotate comes last, the already
        // placed full-box image spins about the view centre, so the marker's place on the ring
        // depends only on outAngle.
        matrix.postScale(scaleW, scaleH)

        //设置位图的显示位置，此处为View中心位置
        matrix.postTranslate(startX, startY)

        //绕View中心旋转
        matrix.postRotate(outAngle, centerX, centerY)

        //新建一个Paint对象，用于图片处理
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        //利用Matrix绘制图片，当然也可以不使用Matrix，直接传入处理后的宽高
        //直接传入宽高，需要定义和初始化关于处理后的图片的宽高变量
        canvas.drawBitmap(temperatureBitmap!!, matrix, paint)
        canvas.restore()
    }

    /**
     * 绘制滑动点的位图
     */
    private fun onDrawLightnessBitmap(canvas: Canvas) {
        canvas.save()
        val tmpBmpW = lightnessBitmap.width
        val tmpBmpH = lightnessBitmap.height
        //缩放系数
        val scaleW = outerWidth.toFloat() / tmpBmpW
        val scaleH = outerHeight.toFloat() / tmpBmpH

        //为Matrix设置缩放因子
        val matrix = Matrix()
        // Same scale, translate and rotate chain as the temperature marker, turned by btnAngle
        // instead.
        matrix.postScale(scaleW, scaleH)

        //设置位图的显示位置，此处为View中心位置
        matrix.postTranslate(startX, startY)

        //绕View中心旋转
        matrix.postRotate(btnAngle, centerX, centerY)

        //新建一个Paint对象，用于图片处理
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true

        //利用Matrix绘制图片，当然也可以不使用Matrix，直接传入处理后的宽高
        //直接传入宽高，需要定义和初始化关于处理后的图片的宽高变量
        if (lightnessPercent == 0) {
            canvas.drawBitmap(lightnessOffBitmap, matrix, paint)
        } else {
            canvas.drawBitmap(lightnessBitmap, matrix, paint)
        }
        canvas.restore()
    }

    /**
     * 绘制渐变圆环
     */
    private fun onDrawArc(canvas: Canvas) {
        canvas.save()
        // The path is reused across frames, so it is cleared before the full circle is added
        // again.
        arcPath!!.reset()
        // Rotating the canvas also rotates the shader, so the gradient's starting position, which
        // lies to the right in unrotated coordinates, moves to the bottom of the view.
        canvas.rotate(90f, centerX, centerY)
        // A square of side 2·arcRadius centred in the view; the arcSize stroke straddles the
        // circle it bounds.
        val left = width / 2 - arcRadius
        val top = height / 2 - arcRadius
        val oval = RectF(left.toFloat(), top.toFloat(), (left + arcRadius * 2).toFloat(), (top + arcRadius * 2).toFloat())
        arcPath!!.addArc(oval, 0f, 360f)

        arcPaint!!.style = Paint.Style.STROKE
        arcPaint!!.strokeWidth = arcSize.toFloat()   //圆环宽度
        arcPaint!!.strokeCap = Paint.Cap.ROUND
        arcPaint!!.isAntiAlias = true
        arcPaint!!.isFilterBitmap = true

        //使用圆锥渐变
        mArcColors = colorsByArrayResId

        //int对应颜色数组的间隔额数组
        val positions = FloatArray(mArcColors.size)

        // Only the first four stops are set, so the color array is expected to hold four entries.
        // With arcPercent 0.5 the stops are 0, 0.47, 0.5 and 1: colors[0] to colors[1] across the
        // lit part, a quick change to colors[2], then colors[2] to colors[3] for the rest.
        positions[0] = 0f
        positions[1] = arcPercent - 0.03f
        positions[2] = arcPercent
        positions[3] = 1f


        arcPaint!!.shader = SweepGradient(centerX, centerY, mArcColors, positions)
        canvas.drawPath(arcPath!!, arcPaint!!)
        canvas.restore()
    }

    /**
     * 绘制电源开关的位图资源
     */
    private fun onDrawPowerBitmap(canvas: Canvas) {
        canvas.save()
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        // The power image is fitted into a powerW × powerH square centred in the view. A null
        // bitmap simply skips drawing.
        val bound = RectF((width / 2).toFloat() - powerW / 2f, height / 2 - powerH / 2f,
                width / 2 + powerW / 2f, height / 2 + powerH / 2f)
        if (lightnessPercent == 0) {
            if (powerBitmapOff != null) {
                canvas.drawBitmap(powerBitmapOff!!, null, bound, paint)
            }
        } else {
            if (powerBitmapOn != null) {
                canvas.drawBitmap(powerBitmapOn!!, null, bound, paint)
            }
        }
        canvas.restore()
    }

    /**
     * When enabled, it stops ancestors such as scrolling containers from taking over the gesture.
     * When disabled, it returns false, so no event reaches onTouchEvent.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (enable) {
            parent.requestDisallowInterceptTouchEvent(true)
        } else {
            return false
        }
        return super.dispatchTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val controlList = btnListener?.getSelCtlList()
        touchValid = controlList != null && controlList.isNotEmpty()

        // onDown, onScroll and onFling return false, so down and move events fall through to the
        // code below. A tap's ACTION_UP returns true via onSingleTapUp, so the release branch
        // below runs only after a drag, and touchWho keeps its value until the next ACTION_DOWN.
        if (mDetector!!.onTouchEvent(event)) {   //如果事件被检测了，则退出操作
            return true
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isDown = true
                downX = event.x
                downY = event.y
                initTouchWho(downX, downY)
                currentAngle = computeAngle(downX, downY)

                LogUtils.d(TAG, "currentAngle==>>$currentAngle")

                // Jumps the temperature marker to the touched angle only outside the dead zone. An
                // angle of 300 is taken, while 150, 200 and any angle from 110 to 245 are ignored.
                // A touch straight above the centre gives −90, which is taken.
                if (touchWho == WHO_OUT) {
                    when  {
                        currentAngle > 180 ->  when  {
                            currentAngle > TEMP_UNABLE_END -> outAngle = currentAngle
                        }
                        currentAngle < TEMP_UNABLE_START -> outAngle = currentAngle
                    }
                    invalidate()
                    onCallBackTemperature(true, false)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                moveX = event.x
                moveY = event.y
                // Ignores jitter until the finger has moved 20 px on either axis from the down
                // point. Once isMove is set, this check no longer applies.
                if (abs(downX - moveX) < 20 && abs(downY - moveY) < 20 && !isMove)
                    return true
                isMove = true

                val newAngle = computeAngle(moveX, moveY)
                var delta = newAngle - currentAngle
                if (delta == 0f) {
                    isMove = false
                    return true
                }
                Log.e(TAG, "滑动按钮 --角度增量$delta")

                // Unwraps the jump across the 0/360 seam: moving from 355 to 5 gives −350, which
                // becomes +10, so the marker keeps turning the same way.
                when {
                    delta < -270 -> delta += 360f
                     delta > 270 -> delta -= 360f
                }

                increaseAngle(delta)
                currentAngle = newAngle
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                Log.e("LightBtn", "touchWho = $touchWho  isMove = $isMove")
                //色温外部
                if (touchWho == WHO_OUT) {
                    invalidate()
                    onCallBackTemperature(true, true)
                }
                // A drag that starts on the button adjusts brightness like the inner ring,
                // matching the check in increaseAngle. A plain tap there is handled as a click by
                // onSingleTapUp.
                if(touchWho == WHO_INNER || (touchWho == WHO_BTN && isMove)) {
                    invalidate()
                    onCallBackLightness(true, true)
                }
                // Gesture state is reset only after the end reports above, because those still
                // read touchWho and isMove.
                if (isDown) {
                    if (isMove) isMove = false
                    isDown = false
                    touchWho = WHO_NONE
                }
            }
        }
        return true
    }

    /**
     * 内外圆和按钮的触摸判断
     */
    private fun initTouchWho(x: Float, y: Float) {
        val halfWidth = width / 2
        val halfHeight = height / 2

        val touchWidth = Math.abs(halfWidth - x)
        val touchHeight = Math.abs(halfHeight - y)

        //勾股定理算斜边
        val touchDistance = sqrt(touchWidth.toDouble().pow(2.0) + touchHeight.toDouble().pow(2.0))
        // The radius is split into bands. The outer ring runs from radius down to 0.7·radius, the
        // inner ring from there down to 0.25·radius (innerRadius / 2), and the button lies inside
        // that. Width 600 gives 300, 210 and 75. Only width is used, and a touch beyond radius
        // sets WHO_NONE.
        when {
            touchDistance > radius -> {
                Log.d(TAG, "触摸到外部了")
                touchWho = WHO_NONE
            }
            touchDistance <= radius && touchDistance >= middleRadius -> {
                touchWho = WHO_OUT
                Log.d(TAG, "触摸外圆")
            }
            touchDistance < middleRadius && touchDistance >= innerRadius / 2 -> {
                touchWho = WHO_INNER
                Log.d(TAG, "触摸内圆")
            }
            touchDistance < innerRadius / 2 -> {
                touchWho = WHO_BTN
                Log.d(TAG, "触摸按钮")
            }
        }

    }

    /**
     * 计算当前点的角度，控件中心为原点
     */
    private fun computeAngle(x: Float, y: Float): Float {
        // Returns degrees from the positive x axis, measured clockwise on screen because y grows
        // downward: right is 0, below 90, left 180 and above the centre 270. For example, offset
        // (−10, −10) gives 180 + 45 = 225. Points exactly above the centre, and the centre itself,
        // give −90 instead of 270.
        var mdx = x
        var mdy = y
        mdx -= (width / 2).toFloat()
        mdy -= (height / 2).toFloat()

        var angle = 0.0
        if (mdx != 0f) {
            val ratio = Math.abs(mdy / mdx)
            val tanVal = Math.atan(ratio.toDouble()).toDouble()
            angle = if (mdx > 0) {  //第一象限和第四象限
                if (mdy >= 0) {
                    tanVal
                } else {
                    2 * Math.PI - tanVal
                }
            } else { //第二象限和第三象限
                if (mdy >= 0) {
                    Math.PI - tanVal
                } else {
                    Math.PI + tanVal
                }
            }
        } else if (mdy > 0) {
            angle = Math.PI / 2
        } else {
            angle = -Math.PI / 2
        }
        return (angle * 180 / Math.PI).toFloat()
    }

    //增加角度
    private fun increaseAngle(delta: Float) {
        // When no zone was hit, such as a touch that began outside the radius, drags do nothing.
        if (touchWho == -1)
            return

        //亮度
        if (touchWho == WHO_INNER || (touchWho == WHO_BTN && isMove)) {
            //亮度的起始角度为 0
            btnAngle += delta
            // Brightness does not wrap, so a drag past either end stays at 0 or 360 until the
            // finger turns back.
            if (btnAngle < 0) {
                btnAngle = 0f
            } else if (btnAngle > 360) {
                btnAngle = 360f
            }

            //值不变更新，不执行
            if (((btnAngle / 360) * 100).toInt() == lightnessPercent) return
            lightnessPercent = ((btnAngle / 360) * 100).toInt()
            arcPercent = btnAngle / 360
            onCallBackLightness(true, false)
        }
        // touchWho 0 is WHO_OUT. Clockwise moves wrap past 360 and stop at 110 when they enter the
        // dead zone; counter-clockwise moves wrap below 0 and jump to 245. For example, 100 + 20
        // gives 120, which is clamped to 110, and 250 − 10 gives 240, which moves to 245.
        if (touchWho == 0) {
            when {
                delta >= 0 -> {
                    outAngle += delta
                    when  {
                        outAngle > 360 -> outAngle -= 360
                    }
                    when {
                        outAngle < 180 && outAngle > TEMP_UNABLE_START -> outAngle = TEMP_UNABLE_START
                    }
                }
                else -> {
                    outAngle += delta
                    when {
                        outAngle < 0 -> outAngle += 360
                    }
                    when {
                        outAngle > TEMP_UNABLE_START && outAngle < TEMP_UNABLE_END -> outAngle = TEMP_UNABLE_END
                    }
                }
            }

            onCallBackTemperature(true, false)
        }
    }

    /**
     * 回调
     * @param user 是否用户触摸
     * @param end 是否结束触摸
     */
    private fun onCallBackLightness(user: Boolean, end: Boolean) {
        // Without a selected device, only end reports act: they show a toast and animate back to
        // 0. That animation's own end report is skipped because touchValid is still false.
        if (!touchValid) {
            if (end) {
                ToastUtils.showShort("请选择设备")
                onStartLightnessAnim(0)
            }
            return
        }

        btnListener?.let {
            Log.e(TAG, "user:$user  end:$end  亮度值:$lightnessPercent")
            // End reports always go out. An intermediate report goes out only if more than
            // touchDelay ms have passed since the last report of either kind, so with 300 ms a
            // move 200 ms after a report is dropped.
            if (end) {
                it.onLightBtnLightnessChanger(lightnessPercent, user, true)
            } else {
                //触摸间隔
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastTime > touchDelay) {
                    it.onLightBtnLightnessChanger(lightnessPercent, user, false)
                    lastTime = currentTime
                }
            }
        }
    }

    /**
     * 回调
     * @param user 是否用户触摸
     * @param end 是否结束触摸
     */
    private fun onCallBackTemperature(user: Boolean, end: Boolean) {
        // Works like onCallBackLightness, except that without a device there is no animation back.
        if (!touchValid) {
            if (end) {
                ToastUtils.showShort("请选择设备")
            }
            return
        }

        btnListener ?.let {
            if (end) {
                // The percent comes from outAngle through temperaAngleToPercent and is truncated
                // to an Int.
                it.onLightBtnTemperatureChanger(
                    temperaAngleToPercent(outAngle).toInt(),
                    user, true
                )
            } else {
                //触摸间隔
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastTime > touchDelay) {
                    it.onLightBtnTemperatureChanger(
                        temperaAngleToPercent(outAngle).toInt(),
                        user, false
                    )
                    lastTime = currentTime
                }
            }
        }
    }

    /**
     * 点击回调
     */
    private fun onCallBackClick() {
        if (!touchValid) {
            ToastUtils.showShort("请选择设备")
            return
        }

        btnListener?.let {
            it.onLightBtnClick()
        }
    }

    /**
     * 手势事件类
     */
    private inner class OnThisBtnTouchManger : GestureDetector.OnGestureListener {
        override fun onShowPress(e: MotionEvent) {}

        /**
         * touchWho was already set by the ACTION_DOWN branch of onTouchEvent, so a tap on the
         * outer ring reports the angle that branch chose.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (touchWho == WHO_BTN) {
                onCallBackClick()
            }
            if (touchWho == WHO_OUT) {
                onCallBackTemperature(true, true)
            }
            return true
        }

        /**
         * Returning false lets the ACTION_DOWN branch of onTouchEvent run.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return false
        }

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }

        override fun onScroll(e1: MotionEvent,
                              e2: MotionEvent,
                              distanceX: Float,
                              distanceY: Float): Boolean {
            return false
        }

        override fun onLongPress(e: MotionEvent) {}
    }

    /**
     * The cancel callback of a lightness animation sets it. Because it is shared,
     * onStartLightnessAnim clears it only after cancelling the previous animation.
     */
    private var animCancel: Boolean = false

    /**
     * 设置回调监听
     */
    fun setBtnListener(listener: OnLightBtnChangerListener?) {
        btnListener = listener
    }

    /**
     * Every animation frame overwrites arcPercent from the animated value, so the value set here
     * lasts only until the first frame.
     */
    fun setLightness(percent: Int) {
        arcPercent = percent / 100f

        Log.e(TAG, "外部设置亮度值(动画):$percent")

        onStartLightnessAnim(percent)
    }

    fun setTemperature(percent: Int) {
        setTemperature(percent.toFloat())
    }

    /**
     * Takes a value from 0 to 100 and animates to the matching angle: 20 becomes the fraction 0.2,
     * which maps to angle 65.
     */
    fun setTemperature(percent: Float) {
        val angle = temperaPercentToAngle(percent / 100)

        Log.e(TAG, "外部设置色温值(动画):$percent")

        onStartTempAnim(angle)
    }

    /**
     * 获取 关闭色温的值
     */
    fun getOffTemperaturePercent(): Float {
        // 89.5 lies below 110, giving (110 − 89.5) / 225 × 100 ≈ 9.1.
        return temperaAngleToPercent(89.5f)
    }

    /**
     * 设置控件是否可用
     */
    fun setEnable(enable: Boolean) {
        // Only dispatchTouchEvent checks this flag, so drawing and the setters keep working while
        // it is false.
        this.enable = enable
    }

    /**
     * 设置功能是否可用
     */
    fun setFunctionEnable(functionId: Int, enable: Boolean) {
        mFunEnableMap[functionId] = enable
    }

    /**
     * 设置触摸事件间隔
     */
    fun setTouchDelay(touchDelay: Long) {
        this.touchDelay = touchDelay
    }

    /**
     * 色温角度转百分比
     */
    private fun temperaAngleToPercent(angle: Float): Float {
        // Measures how far the angle lies from 110 going down through 0 and on to 245, as a share
        // of 225 degrees. So 110 gives 0, 0 gives 48.9, 300 gives 75.6, 245 gives 100, −25 gives
        // 60, and angles inside the dead zone give 0.
        val per = when {
            angle <= TEMP_UNABLE_START -> (TEMP_UNABLE_START - angle).absoluteValue
            angle >= TEMP_UNABLE_END -> (360 - angle) + TEMP_UNABLE_START
            else -> 0f
        }
        return (per / 225) * 100
    }

    // 启动亮度动画
    private var lightnessAnim: ValueAnimator? = null
    /**
     * Animates from the current lightnessPercent to the target over 300 ms. Cancelling a running
     * animation first fires its cancel and end callbacks, which see animCancel as true and skip
     * the report, and only then is the flag cleared for the new animation.
     */
    private fun onStartLightnessAnim(percent: Int) {
        lightnessAnim?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        animCancel = false
        val valAnim = ValueAnimator.ofFloat(lightnessPercent.toFloat(), percent.toFloat())
        lightnessAnim = valAnim
        valAnim.duration = 300
        valAnim.interpolator = AccelerateDecelerateInterpolator()
        valAnim.addUpdateListener { animation: ValueAnimator ->
            val per = animation.animatedValue as Float
            // lightnessPercent truncates the animated value while btnAngle keeps it unrounded:
            // 37.8 gives 37 and 136.08 degrees.
            lightnessPercent = per.toInt()
            btnAngle = (per * 360) / 100
            arcPercent = lightnessPercent / 100f
            postInvalidate()
        }

        valAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                animCancel = true
            }

            // Reports with user set to false, unlike drag reports, which pass true.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (!animCancel) {
                    if (touchValid)
                        onCallBackLightness(false, true)
                }
            }
        })
        valAnim.start()
    }


    // 启动色温动画
    private var tempAnim: ValueAnimator? = null
    private fun onStartTempAnim(angle: Float) {
        tempAnim?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }

        Log.e("动画 LightBtn==>>", "outAngle:$outAngle  to:  $angle")

        // Angles above 110 are shifted by −360, so a start of 300 becomes −60. The animation
        // toward a target such as 65 then runs forward through 0 instead of sweeping back across
        // the dead zone, and −60 draws like 300.
        val valAnim = ValueAnimator
                .ofFloat(if (outAngle > 110f) outAngle - 360 else outAngle, angle)

        tempAnim = valAnim
        valAnim.duration = 300
        valAnim.interpolator = AccelerateDecelerateInterpolator()
        valAnim.addUpdateListener { animation: ValueAnimator ->
            outAngle = animation.animatedValue as Float
            postInvalidate()
        }

        valAnim.addListener(object : Animator.AnimatorListener {
            // Each animation has its own flag, so cancelling one cannot suppress another's end
            // report.
            private var cancelled = false

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled && touchValid)
                    onCallBackTemperature(false, true)
            }

            override fun onAnimationCancel(animation: Animator) { cancelled = true }

            override fun onAnimationStart(animation: Animator) { }

        })
        valAnim.start()
    }

    /**
     * Reverses temperaAngleToPercent for a fraction: 0.2 gives 110 − 0.2 × 225 = 65, and
     * temperaAngleToPercent(65) returns 20 again. A fraction of 1 gives −115, which draws like
     * 245.
     */
    private fun temperaPercentToAngle(percent: Float): Float {
        val per = 0.4888889f * 100
        //单侧的角度
        val side = 225f
        return when {
            percent <= per -> TEMP_UNABLE_START - (percent * side)
            else ->360 - ((percent - per) * side)
        }
    }
}
