package com.calbenor.ble.mgsmart.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout

/**
 * A RelativeLayout that inflates its own layout (getLayoutId) into itself from the constructor, then calls initAfter.
 * Both run before the subclass's own fields are initialised.
 */
abstract class BaseRelativeLayout : RelativeLayout {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout()
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initAfter()

    private fun initLayout() {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        initAfter()
    }
}
