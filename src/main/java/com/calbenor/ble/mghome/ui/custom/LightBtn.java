/*
 * Draws a round light control from stacked bitmaps and turns drags on it into brightness and
 * color-temperature percentages. Every layer is drawn around the center of the outerWidth ×
 * outerHeight square, and onDraw also records innerRadius and btnRadius, which initTouchWho uses
 * to sort a touch-down into the outer ring, the inner ring or the center button. onTouchEvent
 * turns pointer positions into angles with computeAngle, increaseAngle clamps them to 0–360 and
 * converts them to lightnessPercent or arcPercent, and the onCallBack methods hand the values to
 * the registered listener, throttling mid-drag reports. setLightness and setTemperature set values
 * from outside and report them back the same way.
 */
package com.calbenor.ble.mghome.ui.custom;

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
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mghome.R;

/**
 * @Dec 灯光控制按钮
 */
public class LightBtn extends View {

    private static final String TAG = "LightBtn == >>";

    /**
     * 外圆图片
     */
    private Bitmap outerBitmap;
    /**
     * Defaults here are replaced in initAttrs by the layout attribute or a dp default; outerWidth
     * and outerHeight set the square that every layer is centered in.
     */
    private int outerWidth = 600;
    private int outerHeight = 600;

    /**
     * 内圆图片
     */
    private Bitmap innerBitmap;
    private int innerWidth = 400;
    private int innerHeight = 400;

    /**
     * 灯光图片
     */
    private Bitmap onBitmap; //开
    private Bitmap offBitmap;//关
    /**
     * Width and height in px of each brightness mark bitmap.
     */
    private int lightSize;//灯光大小
    /**
     * Distance in px between the bottom of each brightness mark and the lower edge of the inner
     * image, see onDrawLight.
     */
    private int lightLaunch;//灯光启动界限

    /**
     * 按钮图片
     */
    private Bitmap btnBitmap;
    private int btnWidth = 200;
    private int btnHeight = 200;
    private static final int BTN_WIDTH = 200;
    private static final int BTN_HEIGHT = 200;
    private Bitmap btnBitmapOff;

    /**
     * Dp defaults, converted with dp2px whenever the matching layout attribute is absent.
     */
    private static final int OUT_WIDTH = 300;
    private static final int OUT_HEIGHT = 300;
    private static final int INNER_WIDTH = 200;
    private static final int INNER_HEIGHT = 200;
    //亮度百分比
    private int lightnessPercent;

    /**
     * Angle of the last handled pointer position from computeAngle; each MOVE measures its step
     * against it.
     */
    private float currentAngle;


    /*是否可用*/
    private boolean enable = true;
    /**
     * width and height are both set to the shorter view side in onSizeChanged, so the hit-test
     * center is (width / 2, height / 2).
     */
    private int width, height, radius;
    /**
     * radius is half the shorter side. innerRadius and btnRadius are only set while drawing, so they
     * stay 0 until the first onDraw, and until then every touch inside radius counts as the outer
     * ring.
     */
    private int innerRadius;
    private int btnRadius;
    /**
     * isMove stays set from the first nonzero MOVE step until UP or CANCEL, and it is what lets a
     * drag that started on the button change brightness.
     */
    private boolean isDown;
    private boolean isMove;
    /**
     * lastTime is shared by the lightness and temperature throttles, so a mid-drag report of
     * either kind delays the next mid-drag report of both; touchDelay is in milliseconds.
     */
    private long lastTime = 0;
    private long touchDelay = 300;

    private ValueAnimator lightnessAnim;

    //表示当前触摸的是哪一个圆
    private static final int WHO_NONE = -1;//未触摸
    private static final int WHO_OUT = 0; //触摸外圆
    private static final int WHO_INNER = 1; //触摸内圆
    private static final int WHO_BTN = 2; //触摸按钮
    /**
     * Chosen once on ACTION_DOWN by initTouchWho and held for the whole gesture, so a drag that
     * wanders across zones keeps controlling what it started on.
     */
    private int touchWho = WHO_NONE;

    public LightBtn(Context context) {
        this(context, null);
    }

    public LightBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSaveEnabled(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initAttrs(context, attrs);
    }

    /**
     * 初始化必要资源
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    private void initAttrs(Context context, AttributeSet attrs) {

        // The detector has to exist before the first touch; it only acts on single taps, through
        // OnThisBtnTouchManger.
        mDetector = new GestureDetector(getContext(), new OnThisBtnTouchManger());

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LightBtn);

        // Every bitmap is decoded once here and reused by each onDraw.
        outerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light1);
        outerWidth = typedArray.getDimensionPixelSize(R.styleable.LightBtn_outer_width, dp2px(OUT_WIDTH));
        outerHeight = typedArray.getDimensionPixelSize(R.styleable.LightBtn_outer_height, dp2px(OUT_HEIGHT));

        innerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light2);
        innerWidth = typedArray.getDimensionPixelSize(R.styleable.LightBtn_inner_width, dp2px(INNER_WIDTH));
        innerHeight = typedArray.getDimensionPixelSize(R.styleable.LightBtn_inner_height, dp2px(INNER_HEIGHT));

        lightSize = typedArray.getDimensionPixelSize(R.styleable.LightBtn_light_size, dp2px(30));
        lightLaunch = typedArray.getDimensionPixelSize(R.styleable.LightBtn_light_launch, dp2px(50));

        onBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light4);
        offBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light5);

        btnBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light3);
        btnBitmapOff = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_light3_off);
        btnWidth = typedArray.getDimensionPixelSize(R.styleable.LightBtn_btn_width, dp2px(BTN_WIDTH));
        btnHeight = typedArray.getDimensionPixelSize(R.styleable.LightBtn_btn_height, dp2px(BTN_HEIGHT));

        arcLeft = typedArray.getDimensionPixelOffset(R.styleable.LightBtn_arc_left, dp2px(10));
        arcTop = typedArray.getDimensionPixelOffset(R.styleable.LightBtn_arc_top, dp2px(10));
        arcSize = typedArray.getDimensionPixelOffset(R.styleable.LightBtn_arc_size, dp2px(10));
        arcPadding = typedArray.getDimensionPixelOffset(R.styleable.LightBtn_arc_padding, dp2px(10));

        powerBitmapOff = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_power_off);
        powerBitmapOn = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_power_on);
        powerW = typedArray.getDimensionPixelSize(R.styleable.LightBtn_power_width, dp2px(200));
        powerH = typedArray.getDimensionPixelSize(R.styleable.LightBtn_power_height, dp2px(200));

        // Paint and Path are created once here and restyled or reset in every onDrawArc.
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);

        arcPath = new Path();

        typedArray.recycle();//注意回收
    }

    /**
     * Converts dp to px at the display density and truncates, e.g. 10 dp at density 3.0 gives 30
     * px.
     */
    private int dp2px(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Hit testing uses a square of the shorter side anchored at the top-left, e.g. a 1080 ×
        // 900 view gives width = height = 900 and radius 450.
        width = height = Math.min(h, w); //取最小
        radius = width / 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw order sets the stacking: rings, brightness marks, button, power icon, then the arc
        // stroke on top.
        onDrawOuterBitmap(canvas);
        onDrawInnerBitmap(canvas);
        onDrawLight(canvas);
        onDrawBtnBitmap(canvas);
        onDrawPowerBitmap(canvas);

        onDrawArc(canvas);
    }

    private void onDrawOuterBitmap(Canvas canvas) {
        canvas.save();

        //位图大小
        int width = outerBitmap.getWidth();
        int height = outerBitmap.getHeight();

        // Scales the whole bitmap to outerWidth × outerHeight with its top-left at the canvas
        // origin, which is why every later layer centers on (outerWidth / 2, outerHeight / 2).
        float sx = (float) outerWidth / width;
        float sy = (float) outerHeight / height;

        Matrix matrix = new Matrix();
        matrix.preScale(sx, sy);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        canvas.drawBitmap(outerBitmap, matrix, paint);
        canvas.restore();

    }

    private void onDrawInnerBitmap(Canvas canvas) {
        canvas.save();
        // Recorded here for initTouchWho, so the inner-ring hit zone follows the configured inner
        // width.
        innerRadius = innerWidth / 2;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        RectF rectF = new RectF(outerWidth / 2 - innerWidth / 2,outerHeight / 2 - innerHeight / 2,
                outerWidth / 2 + innerWidth / 2,outerHeight / 2 + innerHeight / 2);
        canvas.drawBitmap(innerBitmap, null, rectF, paint);
        canvas.restore();
    }


    private void onDrawLight(Canvas canvas) {
        canvas.save();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        // The mark sits straight below the center: it is lightSize wide and tall, and its bottom
        // edge is lightLaunch above the inner image's lower edge.
        RectF rectF = new RectF(outerWidth / 2 - lightSize / 2,
                outerHeight / 2 - innerHeight / 2 + innerHeight - lightSize - lightLaunch,
                outerWidth / 2 + lightSize / 2,
                outerHeight / 2 - innerHeight / 2 + innerHeight - lightLaunch);


        // Twenty marks split 0–100 into steps of 5, and integer division rounds down, e.g. 55
        // gives 11 lit marks and 4 gives none.
        int onDrawCount = lightnessPercent * 20 / 100;

        // Rotating 18° before the first mark and after each one spaces the 20 marks 18° apart over
        // the full 360°, so the first lit mark is 18° clockwise from straight down.
        canvas.rotate(18, outerWidth / 2, outerHeight / 2);

        for (int i = 0; i < 20; i++) {

            if (i < onDrawCount) {
                canvas.drawBitmap(onBitmap, null, rectF, paint);
            } else {
                canvas.drawBitmap(offBitmap, null, rectF, paint);
            }

            canvas.rotate(18, outerWidth / 2, outerHeight / 2);
        }

        canvas.restore();
    }

    private void onDrawBtnBitmap(Canvas canvas) {

        canvas.save();
        // Read by initTouchWho: the button zone is btnRadius / 2, a quarter of btnWidth.
        btnRadius = btnWidth / 2;

        // The half turn flips the button bitmap, and btnAngle then spins it about its own center,
        // so the drawn turn follows the brightness, e.g. 50% gives btnAngle 180.
        canvas.rotate(180, outerWidth / 2, outerHeight / 2);

        int bitmapWidth = btnBitmap.getWidth();
        int bitmapHeight = btnBitmap.getHeight();

        float scaleWidth = (float) btnWidth / bitmapWidth;
        float scaleHeight = (float) btnHeight / bitmapHeight;

        Matrix matrix = new Matrix();
        // Matrix steps apply in order: scale to btnWidth × btnHeight, rotate about the center of
        // that scaled size, then move the button's top-left so it is centered in the outer square.
        matrix.postScale(scaleWidth, scaleHeight);
        matrix.postRotate(btnAngle,btnWidth/2,btnHeight/2);
        matrix.postTranslate((outerWidth - btnWidth) / 2, (outerHeight - btnHeight) / 2);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Zero brightness picks the off image here and in onDrawPowerBitmap.
        if (lightnessPercent==0){
            canvas.drawBitmap(btnBitmapOff, matrix, paint);
        }else {
            canvas.drawBitmap(btnBitmap, matrix, paint);
        }
        
        canvas.restore();
    }

    /**
     * Arc inset and stroke width in px, read from attributes with 10 dp defaults.
     */
    private int arcLeft, arcTop, arcSize, arcPadding;
    private Paint arcPaint;
    private Path arcPath;
    private int[] mArcColors;
    /**
     * Temperature as a fraction from 0 to 1, set by drags on the outer ring or by setTemperature;
     * it places the color step in the arc gradient.
     */
    private float arcPercent = 0;

    private void onDrawArc(Canvas canvas) {
        canvas.save();

        arcPath.reset();

        // The 90° turn moves the gradient's start from the right side to the bottom, matching
        // outAngle, which counts from straight down.
        canvas.rotate(90, outerWidth / 2, outerHeight / 2);

        // The oval is inset by arcLeft and arcTop at the top-left and by arcPadding at the
        // bottom-right.
        RectF rectF = new RectF(arcLeft, arcTop, outerWidth - arcPadding, outerHeight - arcPadding);
        arcPath.addArc(rectF, 0, 360);

        //画笔
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(arcSize);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setAntiAlias(true);
        arcPaint.setFilterBitmap(true);
        // Colors are reread on every draw so the ring switches to its selected palette while the
        // outer ring is being dragged.
        mArcColors = getColorsByArrayResId(getContext());
        //渐变位置数组与颜色数组等长，只设置前四个位置
        float[] positions = new float[mArcColors.length];
        positions[0] = 0;
        // The color change sits just before arcPercent, e.g. 0.5 gives stops 0, 0.47, 0.5 and 1;
        // the color array resources must hold at least four entries for these writes.
        positions[1] = arcPercent - 0.03f;
        positions[2] = arcPercent;
        positions[3] = 1;
        SweepGradient shader = new SweepGradient(outerWidth / 2, outerHeight / 2, mArcColors, positions);
        arcPaint.setShader(shader);
        canvas.drawPath(arcPath, arcPaint);

        canvas.restore();
    }

    private int[] getColorsByArrayResId(Context context) {

        TypedArray typedArray;
        // The selected palette is read only while touchWho is WHO_OUT, that is during an
        // outer-ring gesture; array entries that are not colors come back as 0.
        if (touchWho == WHO_OUT) {
            typedArray = context.getResources().obtainTypedArray(R.array.light_arc_colors_sel);
        } else {
            typedArray = context.getResources().obtainTypedArray(R.array.light_arc_colors);
        }
        int[] colors = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            int color = typedArray.getColor(i, 0);
            colors[i] = color;
        }
        //注意回收
        typedArray.recycle();
        return colors;
    }

    private int powerW = 200, powerH = 200;
    private Bitmap powerBitmapOff;
    private Bitmap powerBitmapOn;

    private void onDrawPowerBitmap(Canvas canvas) {

        canvas.save();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The power icon is powerW × powerH, centered in the outer square and drawn over the
        // button.
        RectF rectF = new RectF(outerWidth / 2 - powerW / 2,outerHeight / 2 - powerH / 2,
                outerWidth / 2 + powerW / 2,outerHeight / 2 + powerH / 2);
        if (lightnessPercent==0){
            canvas.drawBitmap(powerBitmapOff, null, rectF, paint);
        }else {
            canvas.drawBitmap(powerBitmapOn, null, rectF, paint);
        }
        
        canvas.restore();
    }
    /*
     *  将整张bitmap缩放后画在以cx，cy为左上点、w宽、h高的区域内。
     *
     * */
    public static void drawImage(Canvas canvas,Bitmap image, int cx, int cy, int w, int h, int sleft, int stop) {
        Rect src = new Rect();// 图片 >>原矩形
        Rect dst = new Rect();// 图片 >>目标矩形
        src.left = sleft;
        src.top = stop;
        src.right = sleft + w;
        src.bottom = stop + h;
        dst.left = cx;
        dst.top = cy;
        dst.right = cx + w;
        dst.bottom = cy + h;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(image, null, dst, paint);//此方法有缩放功能
    }


    /**********************************************************************************************/
    /**
     * 拦截触摸事件，让父级不拦就行
     *
     * @param event 事件
     * @return 父类的分发结果
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // A disabled control takes no touches.
        if (enable) {
            //请求父级不拦截
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning false when disabled also drops the rest of the gesture, because the view never
        // accepts its ACTION_DOWN.
        return enable && super.dispatchTouchEvent(event);
    }

    private GestureDetector mDetector;
    private float outAngle = 0;//外圆旋转角度,默认0,最大值360度
    private float innerAngle = 0; //内圆旋转角度,默认0,最大值360度
    private float btnAngle = 0; //按钮旋转角度，默认0,最大值360度


    /**
     * 监听触摸事件
     *
     * @param ev 事件
     * @return true 事件处理需要
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With a listener that reports no selected devices, every touch only shows a short toast
        // and is consumed, so no angle or value changes.
        if (onLightBtnChangerListener!=null){
            if (onLightBtnChangerListener.getSelBleCount()==0){
                ToastUtils.showShort("请先选择设备");
                return true;
            }
        }
        // The detector only reports taps; every event, including a single tap-up, still reaches
        // the switch below, so touchWho and isDown are reset on UP.
        mDetector.onTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                float x1 = ev.getX();
                float y1 = ev.getY();
                initTouchWho(x1, y1);
                // Seeds currentAngle so the first MOVE measures its step from the touch-down
                // point.
                currentAngle = computeAngle(x1, y1);
                Log.d(TAG, "==>>" + currentAngle);

                // Touching the outer ring jumps the temperature straight to the touched spot;
                // outAngle counts clockwise from the bottom, e.g. currentAngle 180 (left) gives 90
                // and arcPercent 0.25, and 45 gives 315 and 0.875.
                if (touchWho == WHO_OUT) {
                    if (currentAngle>=90){
                        outAngle = currentAngle-90;
                    }else {
                        outAngle= 270+currentAngle;
                    }
                    arcPercent = outAngle/360;

                    invalidate();
                    // Sent as a throttled mid-drag report, so it is dropped if another mid-drag
                    // report went out within touchDelay.
                    onCallBackTemperature(true,false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x2 = ev.getX();
                float y2 = ev.getY();

                float moveAngle = computeAngle(x2, y2);
                float flagAngle = moveAngle - currentAngle;

                // A zero step changes nothing, so the button is not counted as dragged by this
                // event; an earlier drag stays counted.
                if (flagAngle == 0) {
                    return true;
                }
                isMove = true; //移动
                Log.e("点击按钮","角度增量"+flagAngle);

                // Undoes the jump where computeAngle wraps between 359° and 0°, e.g. moving from
                // 355 to 5 gives -350, corrected to +10.
                if (flagAngle < -270) {
                    flagAngle += 360;
                } else if (flagAngle > 270) {
                    flagAngle -= 360;
                }

                increaseAngle(flagAngle);
                // Updated even when increaseAngle ignores the step, so the next step is always
                // measured from here.
                currentAngle = moveAngle;

                invalidate();


                break;
            // CANCEL is handled like UP, so an interrupted gesture still sends its final touch-up
            // reports.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.e("LightBtn", "touchWho = " + touchWho + "  isMove = " + isMove);
                if (touchWho == WHO_OUT) {
                    invalidate();
                    onCallBackTemperature(true,true);
                }
                // A button touch that never moved sends no lightness report; its tap is handled by
                // OnThisBtnTouchManger instead.
                if (touchWho == WHO_INNER || (touchWho == WHO_BTN && isMove)) {
                    invalidate();
                    onCallBackLightness(true, true);
                }

                if (isDown) {
                    if (isMove) {
                        isMove = false;
                    }
                    isDown = false;
                    touchWho = WHO_NONE;
                }


                break;
        }

        return true;
    }


    /**
     * Hit test against the center of the onSizeChanged square, e.g. with radius 450, innerRadius
     * 200 and btnRadius 100, a distance of 300 is the outer ring, 120 the inner ring and 40 the
     * button.
     */
    private void initTouchWho(float x, float y) {

        int width = this.width / 2;
        int height = this.height / 2;

        float a = Math.abs(width - x);
        float b = Math.abs(height - y);

        double c = Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));

        // Zones by distance from center: above radius nothing; from innerRadius to radius the outer
        // ring; from btnRadius / 2 to innerRadius the inner ring; below that the button.
        if (c > radius) {
            touchWho = WHO_NONE; //触摸到外部了
            Log.d(TAG, "触摸到外部了");
        } else if (c <= radius && c >= innerRadius) {
            touchWho = WHO_OUT; //触摸外圆
            Log.d(TAG, "触摸外圆");
        } else if (c < innerRadius && c >= btnRadius / 2) {
            touchWho = WHO_INNER; //触摸内圆
            Log.d(TAG, "触摸内圆");
        } else if (c < btnRadius / 2) {
            touchWho = WHO_BTN; //触摸按钮
            Log.d(TAG, "触摸按钮");
        }

    }

    /**
     * 计算角度
     *
     * @param x 当前x坐标
     * @param y 当前y坐标
     * @return 角度
     */
    private float computeAngle(float x, float y) {
        //点移动到中间点（x，y）
        float tx = x - width / 2;
        float ty = y - height / 2;
        //结果角度
        float angle;

        // Angles run clockwise on screen from the positive x axis because y grows downward: offset
        // (10, 10) gives 45°, (-10, -10) gives 225° and (10, -10) gives 315°; a point on the
        // vertical axis gives 90° below the center or -90° above it.
        if (tx != 0f) {
            float ratio = Math.abs(ty / tx);   // y/x
            double radian;
            if (tx > 0) {   //正x轴
                if (ty >= 0) {   //第四象限
                    radian = Math.atan(ratio);   //tan角
                } else {  //第一象限
                    radian = 2 * Math.PI - Math.atan(ratio);
                }
            } else {    //负x轴
                if (ty >= 0) {  //第三象限
                    radian = Math.PI - Math.atan(ratio);
                } else {  //第二象限
                    radian = Math.PI + Math.atan(ratio);
                }
            }
            //弧度制换算角度
            angle = (float) (radian * 180 / Math.PI);
        } else {
            if (ty > 0) {   //正y轴
                angle = 90f;
            } else {    //负y轴
                angle = -90f;
            }
        }
        return angle;
    }


    /**
     * 增加角度
     *
     * @param angle 角度
     */
    private void increaseAngle(float angle) {

        // A touch that began outside the control moves nothing.
        if (touchWho==WHO_NONE){
            return;
        }

        //内圆和按钮动
        if (touchWho == WHO_INNER || (touchWho == WHO_BTN && isMove)) {
            btnAngle += angle;

            if (btnAngle < 0) {
                btnAngle = 0;
            } else if (btnAngle > 360) {
                btnAngle = 360;
            }

            //亮度百分比
            lightnessPercent = (int) (btnAngle/360f*100);
            onCallBackLightness(true,false);

        }
        //外圆动
        if (touchWho==WHO_OUT){
            outAngle +=angle;

            if (outAngle < 0) {
                outAngle = 0;
            } else if (outAngle > 360) {
                outAngle = 360;
            }
            // arcPercent mirrors outAngle, e.g. 90° gives 0.25, which is reported as 25.
            arcPercent = outAngle/360f;
            onCallBackTemperature(true,false);
        }
    }


    /*////////////////////////////////////////////////////////////////////////////////////////////*/
    /*                                       接口监听                                             */

    public interface OnLightBtnChangerListener {

        /**
         * 改变（拖动）
         *
         * @param lightnessPercent 亮度百分比
         * @param isTouch          是否触摸
         * @param isTouchUp        是否 touch up
         */
        void onLightBtnLightnessChanger(int lightnessPercent, boolean isTouch, boolean isTouchUp);

        /**
         * 改变色温（拖动）
         *
         * @param temperaturePercent 色温百分比
         * @param isTouch            是否触摸
         */
        void onLightBtnTemperatureChanger(int temperaturePercent, boolean isTouch, boolean isTouchUp);

        /**
         * 点击
         */
        void onLightBtnClick();

        /**
         * Asked on every touch; returning 0 makes onTouchEvent ignore the gesture.
         */
        int getSelBleCount();
    }

    private OnLightBtnChangerListener onLightBtnChangerListener; //监听接口

    /**
     * 内部按钮处理类
     */
    private class OnThisBtnTouchManger extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Called from mDetector.onTouchEvent, which onTouchEvent runs before its switch resets
            // touchWho on UP, so a tap whose DOWN landed in the button zone still reads WHO_BTN
            // here.
            if (touchWho == WHO_BTN) {
                onCallBackClick();
            }
            return true;
        }
    }

    /*////////////////////////////////////////////////////////////////////////////////////////////*/

    /**
     * 回调亮度改变
     *
     * @param isTouch 是否触摸
     * @param isTouchUp true: touch up
     */
    private void onCallBackLightness(boolean isTouch,boolean isTouchUp) {

        if (onLightBtnChangerListener!=null){
            // Touch-up reports always go out; mid-drag ones only when more than touchDelay ms have
            // passed since the last mid-drag report of either kind, e.g. with 300 ms and a report
            // at t=1000, t=1250 is dropped and t=1301 is sent.
            if (isTouchUp) {
                onLightBtnChangerListener.onLightBtnLightnessChanger(lightnessPercent,isTouch,true);
            } else {
                long timeMillis = System.currentTimeMillis();
                long cTime = timeMillis - lastTime;
                if (cTime > touchDelay) { //限制调用次数
                    onLightBtnChangerListener.onLightBtnLightnessChanger(lightnessPercent,isTouch,false);
                    lastTime = timeMillis;
                }
            }
        }

    }

    /**
     * 回调色温修改
     *
     * @param isTouch 是否触摸
     * @param isTouchUp true:touch up
     */
    private void onCallBackTemperature(boolean isTouch,boolean isTouchUp) {

        if (onLightBtnChangerListener != null) {

            if (isTouchUp){
                // Temperature is reported as arcPercent × 100, truncated to an int.
                onLightBtnChangerListener.onLightBtnTemperatureChanger((int) (arcPercent * 100),isTouch,true);
            }else {
                long timeMillis = System.currentTimeMillis();
                long cTime = timeMillis - lastTime;
                if (cTime > touchDelay) { //限制调用次数
                    onLightBtnChangerListener.onLightBtnTemperatureChanger((int) (arcPercent * 100),isTouch,false);
                    lastTime = timeMillis;
                }
            }
        }
    }

    /**
     * 回调点击
     */
    private void onCallBackClick(){
        if (onLightBtnChangerListener!=null){
            onLightBtnChangerListener.onLightBtnClick();
        }
    }

    /*##############################################################################################*/

    /**
     * 设置监听
     * @param onLightBtnChangerListener 监听借口
     */
    public void setBtnListener(OnLightBtnChangerListener onLightBtnChangerListener) {
        this.onLightBtnChangerListener = onLightBtnChangerListener;
    }

    /**
     * 设置亮度值 参（0~100）
     *
     * @param lightness 亮度值
     */
    public void setLightness(int lightness) {

        onStartLightnessAnim(lightness);

    }

    /**
     * 设置色温值，上限100
     *
     * @param temperature 色温值
     */
    public void setTemperature(int temperature) {
        // No clamping here: the value only becomes a gradient position, e.g. 50 gives arcPercent
        // 0.5, and it is echoed to the listener as a non-touch touch-up report.
        arcPercent = temperature / 100f;
        invalidate();
        onCallBackTemperature(false,true);
    }

    /**
     * 设置是否启用
     * @param enable true:启动
     */
    public void setEnable(boolean enable) {
        // Only gates touches in dispatchTouchEvent; drawing and the setters keep working.
        this.enable = enable;
    }

    /**
     * 设置触摸规定单位毫秒内只能运行一此
     * @param touchDelay 触摸相应规定时间间隔
     */
    public void setTouchDelay(long touchDelay) {
        this.touchDelay = touchDelay;
    }


    /**
     * 启动一个动画
     * @param max 目标亮度值
     */
    private void onStartLightnessAnim(int max) {

        // Cancelling the running animation makes the new one start from whatever lightnessPercent
        // it reached; a cancel also fires onAnimationEnd, so the interrupted value is reported as
        // well.
        if (lightnessAnim!=null && lightnessAnim.isRunning()){
            lightnessAnim.cancel();
        }

        lightnessAnim = ValueAnimator.ofFloat(lightnessPercent,max);
        lightnessAnim.setDuration(300);
        lightnessAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        lightnessAnim.addUpdateListener(animation -> {
            Float value = (Float) animation.getAnimatedValue();

            // Each frame truncates the percentage while btnAngle keeps the fractional value, e.g.
            // 50 gives 180°.
            lightnessPercent =value.intValue();

            btnAngle = value * 360 / 100;

            postInvalidate();
        });
        lightnessAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The final value goes out with isTouch false and isTouchUp true, so the throttle
                // never drops it.
                onCallBackLightness(false,true);
            }
        });
        lightnessAnim.start();

    }

}
