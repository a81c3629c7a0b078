/*
 * Builds the tab entry in code, with no layout file: every constructor gets the same two child
 * views, stacked and centred by init, and setData later fills them with an icon and a name.
 */
package com.calbenor.ble.mgsmart.uipad.custom.tabview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calbenor.ble.mgsmart.R

/**
 * One entry of the pad's side TabLayout: an icon above its name, both set by setData.
 */
class TabView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val imgIcon = ImageView(context)
    private val tvName = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.txt1))
    }

    /**
     * This runs after the property initializers above it, so both views already exist here; adding
     * imgIcon first puts the icon above the name.
     */
    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(imgIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(tvName, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Calling this again replaces both the icon and the text.
     */
    fun setData(iconRes: Int, name: String) {
        imgIcon.setImageResource(iconRes)
        tvName.text = name
    }
}
