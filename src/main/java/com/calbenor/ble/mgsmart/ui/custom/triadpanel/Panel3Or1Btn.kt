/*
 * Custom View that adds no drawing, measuring or touch logic; the JvmOverloads constructor lets
 * XML inflation create it.
 */
package com.calbenor.ble.mgsmart.ui.custom.triadpanel

import android.content.Context
import android.util.AttributeSet
import android.view.View

class Panel3Or1Btn @JvmOverloads constructor (
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

}
