/*
 * Both constructors run initColors, so a layout created in code or inflated from XML takes its
 * spinner arrow colour and circle background from two colour resources.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calbenor.ble.mgsmart.R

/**
 * The app's pull-to-refresh layout: a SwipeRefreshLayout whose spinner has the app's colours.
 */
class MGRefreshLayout : SwipeRefreshLayout {

    constructor(context: Context) : super(context) {
        initColors()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initColors()
    }

    private fun initColors() {
        // With a single colour given, the arrow keeps that one colour through its whole animation.
        setColorSchemeColors(ContextCompat.getColor(context, R.color.s_ui_refresh_spinner))
        setProgressBackgroundColorSchemeColor(ContextCompat.getColor(context, R.color.s_ui_refresh_spinner_bg))
    }
}
