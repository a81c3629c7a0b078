/*
 * A seek bar laid out and drawn upright: width and height are swapped when measuring and sizing,
 * and the canvas is rotated. A touch's height maps to progress, with the top at max. Each progress
 * change, from touch or code, reaches seekBack clamped to 0..100, flagged as touch or not and
 * whether the gesture has ended.
 */
package com.calbenor.ble.mgsmart.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import androidx.appcompat.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalSeekBar extends AppCompatSeekBar {
    private OnVerticalSeekBarChangeBack seekBack;

    public void setSeekBack(OnVerticalSeekBarChangeBack seekBack) {
        this.seekBack = seekBack;
    }

    public interface OnVerticalSeekBarChangeBack {
        void onVerticalSeekBarChangeBack(int progress, boolean isTouch,boolean isFinish);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    // 宽高互换，使进度条按竖直方向布局
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    // 旋转画布，使进度条竖直绘制
    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        // Rotating by -90 alone would draw above the view; shifting by -height brings it back, so
        // progress grows from bottom to top.
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            // 在滑动SeekBar时，父控件不能拦截子控件的触摸事件，
            // 否则SeekBar就没办法获取触摸事件了。 注意这里的事件不一定是DOWN事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int progress;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Distance from the bottom as a share of max; for example, max 100, height 400 and
                // y 100 give 100 - 25 = 75.
                progress = this.getMax() - (int) (this.getMax() * event.getY() / this.getHeight());
                // setProgress already reports this value with isTouch false, so each drag step
                // reaches the listener twice.
                setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                setCallBack(progress,true,false);
                break;
            case MotionEvent.ACTION_CANCEL:
                setCallBack(getProgress(),true,true);
                break;
            case MotionEvent.ACTION_UP:
                setCallBack(getProgress(),true,true);
                break;
        }
        // Always consuming keeps MOVE and UP of the same gesture coming to this view.
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        setCallBack(getProgress(),false,false);
    }

    private void setCallBack(int progress,boolean isTouch,boolean isFinish) {
        // The listener always gets 0..100, whatever getMax is.
        if (progress > 100) progress = 100;
        if (progress < 0) progress = 0;
        if (seekBack != null) {
            seekBack.onVerticalSeekBarChangeBack(progress,isTouch,isFinish);
        }
    }


}
