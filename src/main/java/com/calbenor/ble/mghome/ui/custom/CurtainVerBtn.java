package com.calbenor.ble.mghome.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.calbenor.ble.mghome.R;

public class CurtainVerBtn extends View {

    private OnCurtainBtnChangerListener listener;


    public interface OnCurtainBtnChangerListener {
        void onCurtainBtnChange(int percent, boolean fromUser,boolean stopTracking);
    }

    private static final String TAG = "CurtainBtn == >>";
    private boolean enable = true;  // 是否启用手势滑动
    private Bitmap openBitmap;  // 打开的
    private Bitmap offBitmap; // 关闭的
    private Paint itemPaint;
    private boolean isDown;
    private boolean isMove;
    private int percent;
    private int width;
    private int height;
    private static final int ITEM_WIDTH = 360;
    private static final int ITEM_HEIGHT = 30;
    private static final int INTERVAL = 30;

    private int itemWidth;
    private int itemHeight;
    private int interval;

    public CurtainVerBtn(Context context) {
        this(context, null);
    }

    public CurtainVerBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CurtainVerBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayerType(LAYER_TYPE_SOFTWARE,null);

        initAttrs(context,attrs);



    }

    private void initAttrs(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CurtainVerBtn);
        // Read by position in R.styleable.CurtainVerBtn, so these indices must match that array's
        // order.
        itemWidth = typedArray.getDimensionPixelSize(2, dp2px(ITEM_WIDTH));
        itemHeight = typedArray.getDimensionPixelSize(1, dp2px(ITEM_HEIGHT));
        interval = typedArray.getDimensionPixelSize(0, dp2px(INTERVAL));
        typedArray.recycle();

        openBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_off_curtain);
        offBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_open_curtain);


        itemPaint = new Paint();
        itemPaint.setAntiAlias(true);
        itemPaint.setFilterBitmap(true);

    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = getPaddingLeft() + (itemWidth) + getPaddingRight();
            widthMode = MeasureSpec.EXACTLY;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(getPaddingLeft() + (itemWidth) + getPaddingRight(), widthSize);
            widthMode = MeasureSpec.EXACTLY;
        }

        if (heightMode == MeasureSpec.UNSPECIFIED) {
            // The natural height fits 10 rows and 9 gaps; with the 30dp defaults that is 570dp
            // plus padding. The natural width is one row, 360dp by default.
            heightSize = getPaddingTop() + (itemHeight*10+interval*9) + getPaddingBottom();
            heightMode = MeasureSpec.EXACTLY;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(getPaddingTop() + (itemHeight*10+interval*9) + getPaddingBottom(), heightSize);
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
        onDrawItem(canvas);

    }

    /**
     * 绘制每个单元格中的内容
     * @param canvas
     */
    private void onDrawItem(Canvas canvas) {
        float itemLeft = getPaddingLeft();
        float itemRight;
        int count =0;


        itemRight = getPaddingLeft() + itemWidth;

        // Sets the number of rows drawn with offBitmap, starting from the top. Values up to 5 give
        // 0; otherwise it is percent/10 rounded up. For example, 6 and 10 give 1, 11 gives 2, and
        // 100 fills all 10.
        if(percent>5) { // 十分比
            if (percent % 10 > 0) {
                count = (percent / 10) + 1;
            } else {
                count = percent / 10;
            }
        }
        Log.d(TAG,"百分比 "+percent+"  数量:"+count);
        for(int i=0;i<10;i++)
        {
            // Row i starts i*(itemHeight+interval) below the top padding.
            float itemTop = getPaddingTop() + i*(itemHeight+interval) ;
            float itemBottom = getPaddingTop() + itemHeight + i*(itemHeight+interval) ;

            RectF itemRectF = new RectF(itemLeft,itemTop,itemRight,itemBottom);
            if (i<count) {
                // 绘制关闭的
                canvas.drawBitmap(offBitmap,null,itemRectF,itemPaint);
            }
            else {
                // 绘制打开的
                canvas.drawBitmap(openBitmap,null,itemRectF,itemPaint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enable) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When disabled, default View handling applies and the parent is free to intercept.
        if (!enable){
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                float x = event.getX();
                float y = event.getY();
                computePercent(y);
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                x = event.getX();
                y = event.getY();
                computePercent(y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDown) {
                    if (isMove) {
                        isMove = false;
                    }
                    isDown = false;
                }
                onCallBack(percent,true,true);
                break;
            default:
                break;

        }

        return true;
    }

    /**
     * 计算 拉动后的位移所占的比 范围 0 - 100
     */

    private void computePercent(float y){

        // Measured against the full view height, padding included. A y at half the height gives
        // 50, and touching higher gives a lower percent.
        percent = (int) ((y /height) * 100) ;

        if (percent> 100){
            percent = 100;
        }
        else if(percent <0){
            percent = 0;
        }

        invalidate();
        // Each down and move reports at once with fromUser false and stopTracking true; the
        // release then reports again with fromUser true.
        onCallBack(percent,false,true);

    }

    private void onCallBack(int percent, boolean fromUser, boolean stopTracking) {
        if (null != listener) {
            listener.onCurtainBtnChange(percent,fromUser,stopTracking);
        }
    }

    public void setPercent(int mPercent) {
        percent = mPercent;
        // The stored value is clamped to 0..100, but the listener receives the value as it was
        // passed in.
        if(percent >100){
            percent = 100;
        }
        else if (percent<0){
            percent = 0;
        }
        invalidate();
        onCallBack(mPercent,true,false);
    }

    public void setEnable(boolean mEnable) {
        enable = mEnable;
    }

    public void setListener(OnCurtainBtnChangerListener mListener) {
        listener = mListener;
    }
}
