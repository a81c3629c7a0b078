/*
 * Draws a horizontal two-sided curtain made of bitmap strips and turns horizontal drags into an
 * open percentage from 0 to 100. initAttrs loads the sizes, the starting percent and the bitmaps
 * once. onMeasure sizes the view for 20 strips and 18 gaps. onDrawCurtain uses the shared percent
 * field and the width from onSizeChanged to decide how many pieces to draw from each edge.
 * onTouchEvent picks the touched half with clickWho, then computePercent updates percent and
 * redraws, and each step is reported through onCallBack; setPercent sets the value from code and
 * reports it as not from the user.
 */
package com.calbenor.ble.mgsmart.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.calbenor.ble.mgsmart.R;

/**
 * <pre>
 *     desc   : 水平的窗帘
 * </pre>
 */


public class CurtainHorizontalBtn extends View {

    private static final String TAG = CurtainHorizontalBtn.class.getName();
    /**
     * Default strip width and height in dp, converted to pixels with dp2px in initAttrs.
     */
    private static final int ITEM_WIDTH =20;
    private static final int ITEM_HEIGHT = 200;
    /**
     * Values for clickWho, naming which half of the view the current gesture started in.
     */
    private static final int LEFT_CURTAIN = 0;
    private static final int RIGHT_CURTAIN = 1;
    private static final int NONE_CURTAIN = -1;
    private Paint itemPaint;
    private int clickWho = NONE_CURTAIN;
    /**
     * Gesture flags that are set on down and move and both cleared on up or cancel.
     */
    private boolean isDown;
    private boolean isMove;
    /**
     * Open percentage shared by drawing and touch; initAttrs replaces this initializer with the
     * attribute value, which defaults to 50.
     */
    private int percent = 80;

    /**
     * Strip bitmaps chosen by position from each edge: the first six strips get bmCurtain1 to
     * bmCurtain6 and every later strip gets bmCurtain7.
     */
    private Bitmap bmCurtain1;
    private Bitmap bmCurtain2;
    private Bitmap bmCurtain3;
    private Bitmap bmCurtain4;
    private Bitmap bmCurtain5;
    private Bitmap bmCurtain6;
    private Bitmap bmCurtain7;

    /**
     * Bitmap drawn in the gaps between strips.
     */
    private Bitmap bmCurtainShade;
    private Bitmap bmShade;
    /**
     * Last size from onSizeChanged, which stays 0 until the first layout; it is used for
     * right-side placement and the percent math.
     */
    private int width;
    private int height;
    private OnCurtainHorizontalBtnChangerListener listener;
    /**
     * Pieces across the full width are 20 strips and 18 gaps, so at 100 percent each side draws 10
     * strips and 9 gaps and together they fill the row.
     */
    private int curtainItemCount = 20;
    private int curtainShadeCount =18;


    /**
     * Pixel sizes of a strip's width and height and of the gap (shade) width, taken from XML
     * attributes or the dp defaults.
     */
    private int itemWidth;
    private int itemHeight;
    private int itemInterval;

    public CurtainHorizontalBtn(Context context) {
        this(context, null);
    }

    public CurtainHorizontalBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts dp to pixels with the display density, truncating toward zero.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Loads a drawable resource and rasterizes it through drawableToBitmap.
     */
    private Bitmap getBitmap(int res, int defaultWidth, int defaultHeight) {
        Drawable drawable = getContext().getDrawable(res);
        return drawableToBitmap(drawable, defaultWidth, defaultHeight);
    }

    /**
     * 将给定的图片资源转成位图信息
     * @param drawable 图片资源
     * @param defaultWidth 图片默认宽度
     * @param defaultHeight 图片默认的高度
     * @return 图片位图信息
     */
    private Bitmap drawableToBitmap(final Drawable drawable, int defaultWidth, int defaultHeight) {

        // A BitmapDrawable's own bitmap is returned as-is, so defaultWidth and defaultHeight are
        // ignored for it.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);

            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        // Drawables with no intrinsic size are rendered at defaultWidth by defaultHeight instead.
        if (drawable.getIntrinsicWidth() <= 0 ||
                drawable.getIntrinsicHeight() <= 0
                ) {
            bitmap = Bitmap.createBitmap(defaultWidth, defaultHeight, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        // The bounds match the whole canvas, so the drawable fills the bitmap it is drawn into.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);

        return bitmap;

    }


    public CurtainHorizontalBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Draws this view through a software layer instead of hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        initAttrs(context, attrs);


    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // The TypedArray must be recycled once the values are read, which happens before the
        // bitmaps are decoded.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CurtainHorizontalBtn);

        // The defaults are a 20dp strip width, 200dp height, 20dp gap and percent 50.
        itemWidth = typedArray.getDimensionPixelSize(R.styleable.CurtainHorizontalBtn_hbStripWidth, dp2px(ITEM_WIDTH));
        itemHeight = typedArray.getDimensionPixelSize(R.styleable.CurtainHorizontalBtn_hbStripHeight, dp2px(ITEM_HEIGHT));
        itemInterval = typedArray.getDimensionPixelSize(R.styleable.CurtainHorizontalBtn_hbStripInterval, dp2px(20));
        percent = typedArray.getInt(R.styleable.CurtainHorizontalBtn_hbPercent, 50);

        typedArray.recycle();


        // Anti-aliasing and bitmap filtering smooth the strips as they are scaled into their
        // rects.
        itemPaint = new Paint();
        itemPaint.setAntiAlias(true);
        itemPaint.setFilterBitmap(true);




        // Each bitmap is decoded once here and reused on every draw; onDrawCurtain scales them
        // into strip-sized rects.
        bmCurtain1 = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_curtain1);
        bmCurtain2 = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_curtain2);
        bmCurtain3 = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_curtain3);
        bmCurtain4 = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_curtain4);
        bmCurtain5 = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_curtain5);
        bmCurtain6 = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_curtain6);
        bmCurtain7 = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_curtain7);

        bmCurtainShade = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_curtain_shade);



    }

    /**
     * Desired width is 20 strips plus 18 gaps plus padding, and desired height is one strip plus
     * padding; with the 20dp defaults the width is 400 + 360 = 760dp. UNSPECIFIED takes this
     * desired size, AT_MOST takes the smaller of it and the limit, and EXACTLY keeps the given
     * size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = getPaddingLeft() + (itemWidth * curtainItemCount) + (itemInterval * curtainShadeCount) + getPaddingRight();
            widthMode = MeasureSpec.EXACTLY;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(getPaddingLeft() + (itemWidth * curtainItemCount) + (itemInterval * curtainShadeCount) + getPaddingRight(), widthSize);
            widthMode = MeasureSpec.EXACTLY;
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSize = getPaddingTop() + (itemHeight) + getPaddingBottom();
            heightMode = MeasureSpec.EXACTLY;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(getPaddingTop() + (itemHeight) + getPaddingBottom(), heightSize);
            heightMode = MeasureSpec.EXACTLY;
        }

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthSize, widthMode), MeasureSpec.makeMeasureSpec(heightSize, heightMode));

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        onDrawCurtain(canvas);

    }

    /**
     * Draws the left group from the left padding edge inward and the right group as its mirror
     * from the right padding edge. Both groups draw leftNum pieces, with a strip at each even i
     * and a shade gap at each odd i.
     */
    private void onDrawCurtain(Canvas canvas) {
        float itemCurTop = getPaddingTop();
        float itemCurBottom = getPaddingTop() + itemHeight;



        // 绘制 左侧

        int count = curtainItemCount+curtainShadeCount ;




        // Integer math gives 18 * percent / 100 + 1. Percent 50 gives 900 / 100 + 1 = 10 pieces (5
        // strips and 5 gaps), 100 gives 19 pieces (10 strips and 9 gaps), and 0 still draws the
        // single outermost strip.
        int leftNum =  ((count/2)-1)* percent/100 +1 ;

        for (int i =0 ;i < leftNum;i++)
        {
            Bitmap itemBmp;
            float itemCurLeft;
            float drawWidth ;

            if(i%2 == 0 ) {   // 为帘子

                int index = i/2;
                drawWidth = itemWidth;

                // Strip k starts after k strips and k gaps; for k = 2 that is padLeft +
                // 2*itemWidth + 2*itemInterval.
                itemCurLeft = getPaddingLeft() + (index)*itemWidth + (index)*(itemInterval);


                switch (i) {
                    case 0:
                        itemBmp = bmCurtain1;
                        break;
                    case 2:
                        itemBmp = bmCurtain2;
                        break;
                    case 4:
                        itemBmp = bmCurtain3;
                        break;
                    case 6:
                        itemBmp = bmCurtain4;
                        break;
                    case 8:
                        itemBmp = bmCurtain5;
                        break;
                    case 10:
                        itemBmp = bmCurtain6;
                        break;
                    default:
                        itemBmp = bmCurtain7;
                        break;


                }






            }
            else {

                // This is the gap after strip i/2; for i = 1, index is 1 and the gap starts at
                // padLeft + itemWidth, right against the first strip.
                int index = (i/2)+1;

                drawWidth = itemInterval;

                itemCurLeft = getPaddingLeft() + itemWidth*index + (index-1)*(itemInterval);
                itemBmp = bmCurtainShade;

            }



            // A null source rect draws the whole bitmap, scaled into the destination rect.
            RectF itemRectF = new RectF(itemCurLeft,itemCurTop,itemCurLeft+drawWidth,itemCurBottom);
            canvas.drawBitmap(itemBmp,null,itemRectF,itemPaint);
        }


        //  绘制 右侧


        for (int i =0 ; i< leftNum;i++) {

            Bitmap itemBmp;
            float itemCurLeft;
            float itemCurRight;

            if(i%2 == 0 ) {   // 为帘子

                int index = i/2;

                // The right edge of strip k sits k strip-plus-gap steps in from the right padding
                // edge, and its left edge is one strip width further in.
                itemCurLeft = width - getPaddingRight() - ((index)*(itemWidth+itemInterval) + itemWidth);
                itemCurRight = width - getPaddingRight() - (index)*(itemWidth +itemInterval);

                switch (i) {
                    case 0:
                        itemBmp = bmCurtain1;
                        break;
                    case 2:
                        itemBmp = bmCurtain2;
                        break;
                    case 4:
                        itemBmp = bmCurtain3;
                        break;
                    case 6:
                        itemBmp = bmCurtain4;
                        break;
                    case 8:
                        itemBmp = bmCurtain5;
                        break;
                    case 10:
                        itemBmp = bmCurtain6;
                        break;
                    default:
                        itemBmp = bmCurtain7;
                        break;

                }

            }
            else {
                int index = (i/2);
                // The gap after right strip k sits just left of that strip: its right edge is k
                // steps plus one strip width in from the right padding edge, and its left edge is
                // one gap further in.
                itemCurLeft =  width - getPaddingRight() -((itemInterval) +index*(itemInterval+itemWidth)+itemWidth) ;
                itemCurRight = width - getPaddingRight() -(index*(itemInterval+itemWidth)+itemWidth);

                itemBmp = bmCurtainShade;


            }


            RectF itemRectF = new RectF(itemCurLeft,itemCurTop,itemCurRight,itemCurBottom);
            canvas.drawBitmap(itemBmp,null,itemRectF,itemPaint);

        }

    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks the parent not to intercept this gesture, so a containing view does not take over
        // the drag.
        getParent().requestDisallowInterceptTouchEvent(true);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // When the listener reports no selected devices, a short toast is shown and the event is
        // consumed without changing percent. With no listener set, the gesture goes ahead.
        if (listener != null && listener.getSelBleCount() == 0) {

            ToastUtils.showShort("请选择设备");
            return true;
        }


        int action = event.getAction();
        switch (action) {
            // Down records which half was touched, and the rest of the gesture keeps moving that
            // side. Each down and move reports isUser true with stopTracking false.
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                float x = event.getX();
                float y = event.getY();
                clickWho(x, y);
                computePercent(x);
                onCallBack(percent, true, false);
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                computePercent(event.getX());
                onCallBack(percent, true, false);
                break;
            // Up or cancel resets the gesture flags and reports the final percent with
            // stopTracking true.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDown) {
                    if (isMove) {
                        isMove = false;
                    }
                    isDown = false;
                }

                onCallBack(percent, true, true);

                break;
            default:
                break;
        }

        // Returning true for every action keeps the move and up events coming to this view.
        return true;
    }

    /**
     * 获取点击的是左窗帘、 还是右窗帘
     *
     * @param x x坐标
     * @param y y坐标
     */
    private void clickWho(float x, float y) {
        // width / 2 uses integer division; on an 801px view the midpoint is 400, so x = 400.5
        // counts as the right half.
        if (x < width / 2) {
            // 拉动左窗帘
            clickWho = LEFT_CURTAIN;
        } else if (x >= width / 2) {
            // 拉动右窗帘
            clickWho = RIGHT_CURTAIN;
        } else {
            clickWho = NONE_CURTAIN;
        }
    }

    /**
     * 计算 拉动后的位移所占的比 范围 0 - 100
     */
    private void computePercent(float x) {
        // The distance from the padding edge is divided by the half width. With width 800 and no
        // padding, x = 200 on the left gives 200/400*100 = 50, and x = 600 on the right gives
        // (800-600)/400*100 = 50. If clickWho is NONE_CURTAIN, percent stays as it was.
        if (clickWho == LEFT_CURTAIN) {
            percent = (int) (((x - getPaddingLeft()) / ((width/2) - getPaddingLeft())) * 100);
        }
        if (clickWho == RIGHT_CURTAIN) {
            percent = (int) (((width - x - getPaddingRight()) / ((width/2) - getPaddingRight())) * 100);
        }
        // Drags past the centre or the padding edge are clamped to 0..100 before the redraw.
        if (percent > 100) {
            percent = 100;
        }
        if (percent < 0) {
            percent = 0;
        }
        invalidate();
    }

    public void setListener(OnCurtainHorizontalBtnChangerListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the value as given, redraws, and reports it with isUser false and stopTracking true.
     */
    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
        onCallBack(this.percent, false, true);
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Forwards to the listener when one is set and does nothing otherwise.
     */
    private void onCallBack(int percent, boolean isUser, boolean stopTracking) {
        if (listener != null) {
            listener.onCurtainHorizontalBtnChanger(percent, isUser, stopTracking);
        }
    }

    /**
     * getSelBleCount gates touch input in onTouchEvent. onCurtainHorizontalBtnChanger receives
     * every percent report, and isUser is false only for setPercent.
     */
    public interface OnCurtainHorizontalBtnChangerListener {
        int getSelBleCount();

        void onCurtainHorizontalBtnChanger(int percent, boolean isUser, boolean stopTracking);
    }

}
