/*
 * Shows short messages through one shared Toast, created from the application context on first use
 * and reused afterwards. A new message replaces the text of the Toast already on screen instead of
 * queueing another. Only the call that creates the Toast sets its duration, and a gravity set by
 * showCenter or showLong stays on the shared Toast for later plain show calls. hideToast cancels
 * the Toast but keeps the reference.
 */
package com.calbenor.ble.mghome.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.calbenor.ble.mghome.base.BaseApplication;

/**
 * 自定义Toast显示类，复用同一个Toast，避免Toast重复显示
 * show(text)显示Toast
 * hideToast()隐藏Toast
 */
public class MyToastUtils {

    /**
     * Shared by every method; it stays null until the first show call.
     */
    private static Toast toast;

    public static void show(CharSequence text) {

        if(toast == null){
            toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT);
        }else {
            // Only the text changes here; the duration and gravity stay as earlier calls set them.
            toast.setText(text);
        }
        toast.show();
    }

    //显示在屏幕中间
    public static void showCenter(CharSequence text) {

        if(toast == null){
            toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
        }else {
            toast.setText(text);
            toast.setGravity(Gravity.CENTER,0,0);
        }
        toast.show();

    }

    //显示在屏幕中间，并进行yOfFset偏移
    public static void showCenter(CharSequence text, int yOfFset) {

        if(toast == null){
            toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_SHORT);
            // yOfFset is a pixel offset from the vertical centre, passed straight to setGravity.
            toast.setGravity(Gravity.CENTER,0,yOfFset);
        }else {
            toast.setText(text);
            toast.setGravity(Gravity.CENTER,0,yOfFset);
        }
        toast.show();

    }

    public static void show(int resId) {
        if(toast == null){
            toast = Toast.makeText(BaseApplication.getInstance(), resId, Toast.LENGTH_SHORT);
        }else {
            // setText(int) loads the string resource into the existing Toast.
            toast.setText(resId);
        }

        toast.show();
    }

    public static void showLong(CharSequence text){
        if(toast == null){
            // LENGTH_LONG applies only when this call creates the Toast. If an earlier call
            // already created a short Toast, the new text is shown with that short duration.
            toast = Toast.makeText(BaseApplication.getInstance(), text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
        }else {
            toast.setText(text);
        }

        toast.show();
    }

    public static void showLong(int resId) {
        if(toast == null){
            toast = Toast.makeText(BaseApplication.getInstance(), resId, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,0,0);
        }else {
            toast.setText(resId);
        }

        toast.show();
    }

    public static void show(CharSequence text, int duration) {
        if(toast == null){
            // The duration argument is used only here, on creation; later calls keep the first
            // duration.
            toast = Toast.makeText(BaseApplication.getInstance(), text, duration);
        }else {
            toast.setText(text);
        }

        toast.show();
    }

    public static void hideToast(){
        // Does nothing if no Toast has been shown yet; the reference is kept, so the next show
        // call reuses the cancelled Toast.
        if(toast != null){
            toast.cancel();
        }
    }
}
