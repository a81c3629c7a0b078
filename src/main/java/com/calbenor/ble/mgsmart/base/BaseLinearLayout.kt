package com.calbenor.ble.mgsmart.base

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

/**
 * A LinearLayout that inflates its own layout (getLayoutId) into itself from the constructor, then calls initAfter.
 * Both run before the subclass's own fields are initialised.
 */
abstract class BaseLinearLayout : LinearLayout {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout()
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initAfter()

    /** Hook for releasing what the view holds once its host's view is gone; nothing to release here. */
    open fun onDestroyView() {
    }

    private fun initLayout() {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        initAfter()
    }
}
