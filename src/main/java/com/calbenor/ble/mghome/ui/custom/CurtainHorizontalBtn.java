/*
 * Draws a horizontal curtain as two mirrored runs of bitmap strips and shade gaps that start at
 * the left and right padding edges and extend toward the centre, with percent setting how far they
 * reach. A drag picks the half touched on ACTION_DOWN, turns the finger's distance from that
 * half's outer edge into a 0 to 100 percent, redraws and reports through the listener. setPercent
 * changes the value from code and reports it as finished. width comes from onSizeChanged and is
 * shared by drawing and touch maths, so both depend on the view having been laid out.
 */
package com.calbenor.ble.mghome.ui.custom;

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
import com.calbenor.ble.mghome.R;

/**
 * 从中间向两边伸展开的水平窗帘
 */
public class CurtainHorizontalBtn extends View {

    /**
     * 百分比变化监听
     */
    private OnCurtainHorizontalBtnChangerListener listener;

    private static final String TAG = CurtainHorizontalBtn.class.getName();

    /**
     * Fallback sizes in dp, used when the layout omits item_width or item_height; initAttrs
     * converts them with dp2px.
     */
    private static final int ITEM_WIDTH = 20;//横条宽度 dp
    private static final int ITEM_HEIGHT = 200;//横条高度 dp

    private int width;
    private int height;

    /**
     * Pixel sizes read in initAttrs; itemHeight is also the drawn height of every strip, whatever
     * height the view is measured to.
     */
    private int itemWidth;//横条宽度
    private int itemHeight;//横条高度

    /**
     * Pixel width of each shade bitmap drawn between two neighbouring strips; defaults to 20dp.
     */
    private int itemInterval;//间隔

    private static final int NONE_CURTAIN = -1;//未点中
    private static final int LEFT_CURTAIN = 0;//点中左边
    private static final int RIGHT_CURTAIN = 1;//点中右边
    /**
     * Set on each ACTION_DOWN and kept for the rest of the gesture, so a drag crossing the centre
     * still computes percent for the half first touched.
     */
    private int clickWho = NONE_CURTAIN;

    private Paint itemPaint;

    private Bitmap bmCurtain1;
    private Bitmap bmCurtain2;
    private Bitmap bmCurtain3;
    private Bitmap bmCurtain4;
    private Bitmap bmCurtain5;
    private Bitmap bmCurtain6;
    private Bitmap bmCurtain7;
    private Bitmap bmShade;

    private Bitmap bmCurtainShade;

    private boolean isDown;
    private boolean isMove;

    private int percent = 80;

    /**
     * Totals across both halves: 20 strips and 18 shades give 10 strips and 9 shades per side,
     * that is 19 drawing positions per side at 100 percent; onMeasure also uses them for the
     * natural width.
     */
    private int curtainItemCount = 20;
    private int curtainShadeCount = 18;

    public CurtainHorizontalBtn(Context context) {
        this(context, null);
    }

    public CurtainHorizontalBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurtainHorizontalBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turns off hardware acceleration for this view, so its drawing goes through a software
        // layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initAttrs(context, attrs);
    }

    //dp 转 px
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    private Bitmap getBitmap(int resId, int defaultWidth, int defaultHeight) {
        Drawable drawable = getContext().getDrawable(resId);
        return drawableToBitmap(drawable, defaultWidth, defaultHeight);
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is painted into a new
     * ARGB_8888 bitmap at its intrinsic size, or at the given default size when it reports zero or
     * negative intrinsic dimensions.
     */
    private Bitmap drawableToBitmap(Drawable drawable, int defaultWidth, int defaultHeight) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(defaultWidth, defaultHeight, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray arrays = context.obtainStyledAttributes(attrs, R.styleable.CurtainHorizontalBtn);
        // Each attribute is read through its R.styleable.CurtainHorizontalBtn_* index. The percent
        // default of 50 replaces the field's initial 80.
        itemWidth = arrays.getDimensionPixelSize(R.styleable.CurtainHorizontalBtn_item_width, dp2px(ITEM_WIDTH));
        itemHeight = arrays.getDimensionPixelSize(R.styleable.CurtainHorizontalBtn_item_height, dp2px(ITEM_HEIGHT));
        itemInterval = arrays.getDimensionPixelSize(R.styleable.CurtainHorizontalBtn_item_interval, dp2px(20));
        percent = arrays.getInt(R.styleable.CurtainHorizontalBtn_curtain_percent, 50);
        arrays.recycle();

        itemPaint = new Paint();
        itemPaint.setAntiAlias(true);
        itemPaint.setFilterBitmap(true);

        //获取
        bmCurtain1 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain1);
        bmCurtain2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain2);
        bmCurtain3 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain3);
        bmCurtain4 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain4);
        bmCurtain5 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain5);
        bmCurtain6 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain6);
        bmCurtain7 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain7);

        // This bitmap fills every odd drawing position between strips.
        bmCurtainShade = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_curtain_shade);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int w;
        int h;
        if (widthMode == MeasureSpec.EXACTLY) {
            w = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            // Natural width is all strips and shades side by side plus padding: with the 20dp
            // defaults, 20*20 + 18*20 = 760dp. AT_MOST caps it at the offered size, UNSPECIFIED
            // takes it whole and EXACTLY ignores it.
            w = Math.min(curtainItemCount * itemWidth + curtainShadeCount * itemInterval + getPaddingLeft() + getPaddingRight(), widthSize);
        } else {
            w = curtainItemCount * itemWidth + curtainShadeCount * itemInterval + getPaddingLeft() + getPaddingRight();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            h = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            // Natural height is one strip height plus vertical padding, 200dp plus padding by
            // default.
            h = Math.min(itemHeight + getPaddingTop() + getPaddingBottom(), heightSize);
        } else {
            h = itemHeight + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for onDrawCurtain and the touch maths, which read 0 until the first size change.
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onDrawCurtain(canvas);
    }

    private void onDrawCurtain(Canvas canvas) {
        // Every strip and shade spans the same band, from paddingTop down by itemHeight.
        float top = getPaddingTop();
        float bottom = getPaddingTop() + itemHeight;
        Bitmap bt;
        float left, right;

        int count = (curtainItemCount + curtainShadeCount) / 2;
        // Positions per side grow from 1 at 0 percent to 19 at 100 percent: at 50, (19 - 1) * 50 /
        // 100 + 1 = 10. Integer division truncates, so 54 percent also gives 10.
        count = (count - 1) * percent / 100 + 1;
        for (int i = 0; i < count; i++) {
            // Odd i draws a shade itemInterval wide just right of strip i/2; for i = 3 it starts
            // at paddingLeft + 2*itemWidth + itemInterval. Even i draws strip i/2.
            if (i % 2 != 0) {
                bt = bmCurtainShade;
                left = getPaddingLeft() + (i / 2 + 1) * itemWidth + (i / 2) * itemInterval;
                right = left + itemInterval;
            } else {
                // Even positions 0 to 10 each get their own bitmap; 12, 14, 16 and 18 all reuse
                // bmCurtain7.
                if (i == 0) {
                    bt = bmCurtain1;
                } else if (i == 2) {
                    bt = bmCurtain2;
                } else if (i == 4) {
                    bt = bmCurtain3;
                } else if (i == 6) {
                    bt = bmCurtain4;
                } else if (i == 8) {
                    bt = bmCurtain5;
                } else if (i == 10) {
                    bt = bmCurtain6;
                } else {
                    bt = bmCurtain7;
                }
                left = getPaddingLeft() + (i / 2) * itemWidth + (i / 2) * itemInterval;
                right = left + itemWidth;
            }
            canvas.drawBitmap(bt, null, new RectF(left, top, right, bottom), itemPaint);
        }

        // The right half mirrors the left, measuring each rectangle back from width minus
        // paddingRight, so at 100 percent the halves meet exactly when the width equals the
        // natural width from onMeasure.
        int w = getPaddingRight();
        for (int i = 0; i < count; i++) {
            if (i % 2 != 0) {
                bt = bmCurtainShade;
                right = width - w - (i / 2) * (itemWidth + itemInterval) - itemWidth;
                left = right - itemInterval;
            } else {
                if (i == 0) {
                    bt = bmCurtain1;
                } else if (i == 2) {
                    bt = bmCurtain2;
                } else if (i == 4) {
                    bt = bmCurtain3;
                } else if (i == 6) {
                    bt = bmCurtain4;
                } else if (i == 8) {
                    bt = bmCurtain5;
                } else if (i == 10) {
                    bt = bmCurtain6;
                } else {
                    bt = bmCurtain7;
                }
                right = width - w - (i / 2) * (itemWidth + itemInterval);
                left = right - itemWidth;
            }
            canvas.drawBitmap(bt, null, new RectF(left, top, right, bottom), itemPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asking the parent not to intercept keeps a scrolling container from taking over the
        // drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If the listener reports no selected devices, each touch event only shows a toast and is
        // consumed, leaving percent unchanged; without a listener touches always proceed.
        if (listener != null && listener.getSelBleCount() == 0) {
            ToastUtils.showShort("请选择设备");
            return true;
        }
        switch (event.getAction()) {
            // DOWN fixes the side and jumps percent straight to the touch point, reported as
            // touching but not finished.
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                float dX = event.getX();
                float dY = event.getY();
                clickWho(dX, dY);
                computePercent(dX);
                onCallBack(percent, true, false);
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE reuses the side chosen on DOWN.
                isMove = true;
                computePercent(event.getX());
                onCallBack(percent, true, false);
                break;
            // UP and CANCEL both report the last percent with isFinished true, so the listener
            // gets a final value for the gesture.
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
        }
        // Returning true for every action keeps MOVE and UP events arriving after DOWN.
        return true;
    }

    private void clickWho(float curX, float curY) {
        // width / 2 is integer division, so on a 401px view x = 200.5 falls in the right half.
        if (curX < width / 2) {
            clickWho = LEFT_CURTAIN;
        } else if (curX >= width / 2) {
            clickWho = RIGHT_CURTAIN;
        } else {
            clickWho = NONE_CURTAIN;
        }
    }

    private void computePercent(float curX) {
        if (clickWho == LEFT_CURTAIN) {
            // Left side: distance from paddingLeft over half the width minus paddingLeft; with
            // width 400 and no padding, x = 100 gives 100 / 200 * 100 = 50.
            percent = (int) ((curX - getPaddingLeft()) / (width / 2 - getPaddingLeft()) * 100);
        }
        if (clickWho == RIGHT_CURTAIN) {
            // Right side mirrors it from the right edge: width 400, no padding, x = 350 gives (400
            // - 350) / 200 * 100 = 25.
            percent = (int) ((width - curX - getPaddingRight()) / (width / 2 - getPaddingRight()) * 100);
        }
        // A drag past the centre gives more than 100 and a touch inside the outer padding gives a
        // negative value, so both ends are clamped.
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

    public void setPercent(int percent) {
        // The value is stored as given, without the 0 to 100 clamp used for touches, then redrawn
        // and reported with isTouching false and isFinished true.
        this.percent = percent;
        invalidate();
        onCallBack(this.percent, false, true);
    }

    public int getPercent() {
        return percent;
    }

    private void onCallBack(int percent, boolean isTouching, boolean isFinished) {
        if (listener != null) {
            listener.onCurtainHorizontalBtnChanger(percent, isTouching, isFinished);
        }
    }

    /**
     * getSelBleCount gates touch handling; onCurtainHorizontalBtnChanger gets each percent with
     * isTouching true for drags and false from setPercent, and isFinished true on release or a set
     * from code.
     */
    public interface OnCurtainHorizontalBtnChangerListener {
        int getSelBleCount();

        void onCurtainHorizontalBtnChanger(int percent, boolean isTouching, boolean isFinished);
    }
}
