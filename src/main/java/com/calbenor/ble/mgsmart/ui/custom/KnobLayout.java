/*
 * Draws a rotary temperature knob: a fixed outer ring bitmap, with an inner bitmap rotated by
 * btnAngle, both centred in the view. Touch input drives the rotation. ACTION_DOWN records a
 * baseline pointer angle, each move adds the angular change to btnAngle clamped to 0–360, and on
 * release the angle snaps to a multiple of step, animated when it isn't already on one. Angles and
 * temperature positions convert through step. An OnKnobLayoutListener receives the position during
 * drags, on release and after setTemperature, plus a click when the GestureDetector sees a single
 * tap. The width and height stored in onSizeChanged give the centre used for both drawing and
 * angle maths.
 */
package com.calbenor.ble.mgsmart.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mgsmart.R;

public class KnobLayout extends View {
    private static final String TAG = "KnobLayout ==>>";
    /** 地暖 - 空调 - 新风 **/
    private static final int FLOOR_HEATING = 0;
    private static final int AIR_CONDITIONER = 1;
    private static final int NEW_WIND = 2;

    /**
     * Default sizes in pixels, used when the outer or inner size attributes are absent.
     */
    private static final int outSize = 400;
    private static final int innerSize = 300;

    /**
     * Degrees per temperature position; 360 / 24 = 15 positions, so a full turn ends exactly on a
     * step.
     */
    private int step = 24;
    private int knobMode = 0;
    private int width = 0;
    private int height = 0;
    private int outerWidth = 0;
    private int outerHeight = 0;
    private int innerWidth = 0;
    private int innerHeight = 0;

    private Bitmap outerBitmap;
    private Bitmap innerBitmap;
    private Paint drawPaint;
    private GestureDetector mDetector;
    private OnKnobLayoutListener knobListener;

    /**
     * Rotation of the inner bitmap in whole degrees, kept between 0 and 360 by the drag handling.
     */
    private int btnAngle = 0;

    private ValueAnimator innerAnim;
    private boolean isDown, isMove;
    /**
     * Pointer angle that the next drag change is measured from; refreshIncrease moves it along
     * after each event.
     */
    private float currentAngle;

    public KnobLayout(Context context) {
        this(context, null);
    }

    public KnobLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KnobLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initAttr(context, attrs);
    }

    /** 初始化 **/
    private void initAttr(Context context, AttributeSet attrs) {
        mDetector = new GestureDetector(getContext(), new OnThisBtnTouchManger());
        // Attributes are read by index into the KnobLayout styleable array, so these indices must
        // match the order that array declares.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KnobLayout);
        knobMode = ta.getInt(3, FLOOR_HEATING);
        outerWidth = ta.getDimensionPixelSize(5, outSize);
        outerHeight = ta.getDimensionPixelSize(4, outSize);
        innerWidth = ta.getDimensionPixelSize(2, innerSize);
        innerHeight = ta.getDimensionPixelSize(0, innerSize);

        if (knobMode == FLOOR_HEATING) {
            outerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_hearting_out);
            innerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_hearting_inner);
        }
        ta.recycle();

        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        drawPaint.setFilterBitmap(true);
    }

    /** 绘图尺寸 **/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        //设置宽度
        if (widthMode == MeasureSpec.UNSPECIFIED) { //如果没有指定大小，就设置为默认大小
            widthSize = outerWidth + getPaddingLeft() + getPaddingRight();
            widthMode = MeasureSpec.EXACTLY;
        } else if (widthMode == MeasureSpec.AT_MOST) { //如果测量模式是最大取值为size
            widthSize = Math.min(outerWidth + getPaddingLeft() + getPaddingRight(), widthSize);
            widthMode = MeasureSpec.EXACTLY;
        }

        //设置高度
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = outerHeight + getPaddingTop() + getPaddingBottom();
            heightMode = MeasureSpec.EXACTLY;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(outerHeight + getPaddingTop() + getPaddingBottom(), heightSize);
            heightMode = MeasureSpec.EXACTLY;
        }
        // An EXACTLY spec passes through unchanged; the other two modes resolve to the outer size
        // plus padding, capped by the parent's limit under AT_MOST.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthSize, widthMode), MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }

    /** 获取View尺寸 **/
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These stored sizes are the only source of the centre used by drawing and by
        // computeAngle.
        this.width = w;
        this.height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: the outer ring is painted first so the inner knob lies on top of it.
        onDrawOut(canvas);
        onDrawInner(canvas);
    }

    //画外圈
    private void onDrawOut(Canvas canvas) {
        canvas.save();
        // Integer halves centre the ring; a view 500 wide with a ring 400 wide gives left 50 and
        // right 450.
        float left = width / 2 - outerWidth / 2;
        float top = height / 2 - outerHeight / 2;
        float right = width / 2 + outerWidth / 2;
        float bottom = height / 2 + outerHeight / 2;
        RectF rect = new RectF(left, top, right, bottom);
        canvas.drawBitmap(outerBitmap, null, rect, drawPaint);
        canvas.restore();
    }

    //画内圈
    private void onDrawInner(Canvas canvas) {
        canvas.save();
        // This half turn around the view centre applies on top of the matrix, so at angle 0 the
        // inner bitmap appears turned 180 degrees.
        canvas.rotate(180f, width / 2, height / 2);
        //源Bitmap大小
        int bitmapWidth = innerBitmap.getWidth();
        int bitmapHeight = innerBitmap.getHeight();
        //缩放比例
        float sx = (float) innerWidth / bitmapWidth;
        float sy = (float) innerHeight / bitmapHeight;
        // Steps apply in order: scale to the inner size, rotate by btnAngle about the scaled
        // bitmap's centre, then move that box to the view centre; translating before rotating
        // would put the pivot in the wrong place.
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        matrix.postRotate(btnAngle, innerWidth / 2, innerHeight / 2);
        matrix.postTranslate((width - innerWidth) / 2, (height - innerHeight) / 2);
        canvas.drawBitmap(innerBitmap, matrix, drawPaint);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops scrolling parents from taking over the gesture, so drags around the knob reach
        // onTouchEvent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first, so a tap is recognised even though the switch
        // below also handles the same events.
        mDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                // Stopping a running snap or setTemperature animation lets the drag start from the
                // angle currently shown.
                if (innerAnim != null && innerAnim.isRunning())
                    innerAnim.cancel();
                currentAngle = computeAngle(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                refreshIncrease(event.getX(), event.getY());
                invalidate();
                onMoveKnobCallBackUser(true, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                refreshIncrease(event.getX(), event.getY());
                // When the angle already sits on a step the end is reported here; otherwise the
                // snap animation reports it when it finishes.
                if (correctionAngle())
                    onMoveKnobCallBackUser(true, true);
                isDown = false;
                isMove = false;
                break;
        }
        // Returning true keeps the MOVE and UP events coming after DOWN.
        return true;
    }

    /** 通过输入点获取一个角度值 **/
    private float computeAngle(float x, float y) {
        // Returns degrees measured clockwise on screen from the positive x axis, in 0 to 360,
        // since y grows downward; a point 10 right of and 10 above the centre gives 2π − π/4, that
        // is 315.
        double anglePI;
        // 相对于自身中心的横坐标
        float diffX = x - width / 2;
        // 相对于自身中心的纵坐标
        float diffY = y - height / 2;
        if (diffX != 0) {
            float tempAngle = Math.abs(diffY / diffX);
            if (diffX > 0)
                if (diffY >= 0)
                    anglePI = Math.atan(tempAngle);
                else
                    anglePI = 2 * Math.PI - Math.atan(tempAngle);
            else
                if (diffY >= 0)
                    anglePI = Math.PI - Math.atan(tempAngle);
                else
                    anglePI = Math.atan(tempAngle) + Math.PI;
        } else {
            // On the vertical line only the sign of diffY decides, giving 90 or -90, and the
            // centre itself also gives -90; the wrap in refreshIncrease treats -90 like 270.
            if (diffY > 0)
                anglePI = Math.PI / 2;
            else
                anglePI = -Math.PI / 2;
        }
        return (float) (anglePI*180/Math.PI);
    }

    /** 计算最后角度 **/
    private void refreshIncrease(float eventX, float eventY) {
        float nowAngle = computeAngle(eventX, eventY);
        float nowIncrease = nowAngle - currentAngle;
        // A zero change leaves currentAngle as it is and clears isMove.
        if (nowIncrease == 0) {
            isMove = false;
            return;
        }
        // A change beyond ±270 means the pointer crossed the 0/360 seam; going from 355 to 3, the
        // raw -352 becomes 8.
        if (nowIncrease < -270)
            nowIncrease += 360;
        else if (nowIncrease > 270)
            nowIncrease -= 360;
        int applied = (int) nowIncrease;
        btnAngle += applied;
        if (btnAngle < 0)
            btnAngle = 0;
        else if (btnAngle > 360)
            btnAngle = 360;
        // Only whole degrees are applied, and the dropped fraction stays in the baseline: going
        // from 10.0 to 12.7 adds 2 to the knob and sets currentAngle to 12.0, carrying 0.7 into
        // the next move. Clamping leaves the baseline alone, so turning past a limit is discarded
        // and reversing takes effect at once.
        currentAngle = nowAngle - (nowIncrease - applied);
    }

    /** 确保步长 **/
    private boolean correctionAngle() {
        int tempRatio = btnAngle % step;
        if (tempRatio == 0)
            return true;
        int multiple = btnAngle / step;
        // Rounds half up to the nearest step: 50 has remainder 2 and snaps to 48, while 60 has
        // remainder 12 and snaps to 72.
        multiple += tempRatio >= step / 2 ? 1 : 0;
        startAnimToAngle(multiple * step, true, true);
        return false;
    }

    /** 以动画方式转到指定角度 **/
    private void startAnimToAngle(int toAngle, boolean isUser, boolean isEnd) {
        if (innerAnim != null && innerAnim.isRunning())
            innerAnim.cancel();
        // Animates from the current angle over 300 ms; the update listener truncates each value to
        // whole degrees and redraws.
        innerAnim = ValueAnimator.ofFloat(btnAngle, toAngle);
        innerAnim.setDuration(300);
        innerAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        innerAnim.addUpdateListener(updateListener);
        innerAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                // Reports the temperature for the angle reached, with the flags the caller passed
                // in.
                onMoveKnobCallBackUser(isUser, isEnd);
            }
        });
        innerAnim.start();
    }
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            btnAngle = ((Float) valueAnimator.getAnimatedValue()).intValue();
            postInvalidate();
        }
    };

    /** 点击事件 **/
    private class OnThisBtnTouchManger extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            ToastUtils.showShort("点击事件");
            onCallBackUser();
            return true;
        }
    }

    /** 角度转换为温度条目 **/
    private int angle2Temperature(int angle) {
        // Angles below one step map to 0; otherwise position n maps to n + 15, so 24 gives 16 and
        // 360 gives 30.
        int factor = angle / step;
        if (factor == 0)
            return 0;
        factor += 16;
        return --factor;
    }

    /** 温度条目转换为角度 **/
    private int temperature2angle(int temp) {
        if (temp == 0)
            return 0;
        // Reverses angle2Temperature for 0 and for 16 to 30: 16 gives 24 degrees and 30 gives 360.
        return (temp - 16 + 1) * step;
    }

    /** 单击回调 **/
    private void onCallBackUser() {
        if (knobListener != null)
            knobListener.onKnobLayoutClick();
    }

    /** 温度位置回调 **/
    private void onMoveKnobCallBackUser(boolean isUser, boolean isEnd) {
        if (knobListener != null) {
            // The temperature comes from btnAngle at the moment of the call, so during a drag it
            // follows the unsnapped angle.
            int temperature = angle2Temperature(btnAngle);
            knobListener.onKnobLayoutMove(temperature, isUser, isEnd);
        }
    }

    /***********************************  公共方法   ***************************************/

    /** 设置旋钮回调 **/
    public void setKnobListener(OnKnobLayoutListener callback) {
        this.knobListener = callback;
    }

    /** 设置温度 **/
    public void setTemperature(int temperature) {
        int angle = temperature2angle(temperature);
        // Passes isUser false so listeners can tell changes made in code from drags.
        startAnimToAngle(angle, false, true);
    }

    /**
     * Drag moves report isUser true and isEnd false, a release reports both as true, and
     * setTemperature reports isUser false with isEnd true.
     */
    public interface OnKnobLayoutListener {
        /** 旋钮中心被单击 **/
        void onKnobLayoutClick();
        /** 旋钮移动 - temperature 为当前温度条目 **/
        void onKnobLayoutMove(int temperature, boolean isUser, boolean isEnd);
    }
}
