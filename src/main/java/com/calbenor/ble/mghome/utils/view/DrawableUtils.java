/*
 * Loads a drawable by resource id and sets it as a TextView's left compound drawable.
 */
package com.calbenor.ble.mghome.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * TextView 图标处理
 */
public class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * 更换TextView左侧的图标 at its own size, keeping the other three drawables.
     */
    public static void changeTvDrawableLeft(Context context, TextView textView, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable != null) {
            // setCompoundDrawables uses the bounds as given, so a 24×24 px icon gets (0,0,24,24).
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // The array order is left, top, right, bottom, so indexes 1 to 3 keep the other three.
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
    }
}
