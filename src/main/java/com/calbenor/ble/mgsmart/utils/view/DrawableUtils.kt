package com.calbenor.ble.mgsmart.utils.view

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * Compound-drawable helpers for TextViews.
 */
object DrawableUtils {

    /**
     * Puts the drawable [resId] at its own size left of [textView]'s text, keeping the top, right
     * and bottom drawables; 0 removes the left drawable.
     */
    @JvmStatic
    fun changeTvDrawableLeft(context: Context, textView: TextView, resId: Int) {
        val drawable = if (resId == 0) null else ContextCompat.getDrawable(context, resId)?.apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
        val current = textView.compoundDrawables
        textView.setCompoundDrawables(drawable, current[1], current[2], current[3])
    }
}
