/*
 * Provides a tab cell whose layout is view_tab and whose look follows the selected state: a
 * selected tab gets a background image and gradient-coloured text, and an unselected one gets a
 * transparent background and plain text.
 */
package com.calbenor.ble.mgsmart.ui.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseRelativeLayout

class TabItemView : BaseRelativeLayout {

    constructor(context: Context) : super(context)
    constructor(
        context: Context, attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    /**
     * Returns the same view so that creating the tab and setting its text can be chained.
     */
    fun setText(text: String): TabItemView {
        findViewById<GradientTextView>(R.id.tvName).text = text
        return this
    }

    /**
     * Calls super first so the standard selected state is kept, then restyles the background and
     * label to match.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            findViewById<RelativeLayout>(R.id.layout).setBackgroundResource(R.mipmap.ic_tv_bg)
            findViewById<GradientTextView>(R.id.tvName).setNeedGradient(true)
        } else {
            findViewById<RelativeLayout>(R.id.layout).setBackgroundColor(Color.TRANSPARENT)
            findViewById<GradientTextView>(R.id.tvName).setNeedGradient(false)
        }
    }

    override fun initAfter() {
    }

    override fun getLayoutId(): Int {
        return R.layout.view_tab
    }
}
