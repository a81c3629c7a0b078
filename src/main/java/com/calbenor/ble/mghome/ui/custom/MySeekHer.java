/*
 * Seek bar that keeps its parent from intercepting its touches and refuses them while its listener
 * reports no selected devices.
 */
package com.calbenor.ble.mghome.ui.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.blankj.utilcode.util.ToastUtils;

public class MySeekHer extends AppCompatSeekBar{
    public interface OnMySeekHerListener{
        int getSelBleCount();
    }
    private OnMySeekHerListener listener;

    public void setListener(OnMySeekHerListener listener) {
        this.listener = listener;
    }

    public MySeekHer(Context context) {
        super(context);
    }

    public MySeekHer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekHer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asked on every event so that a scrolling parent never takes over a drag on the bar.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the bar behaves normally; when the listener reports 0, each touch shows
        // a short toast and is consumed without moving the thumb.
        if (listener!=null && listener.getSelBleCount()==0){
            ToastUtils.showShort("请选择设备");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
