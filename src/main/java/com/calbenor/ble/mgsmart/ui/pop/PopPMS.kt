/*
 * A two-option popup whose labels come from the constants below. A debounced tap on either label
 * sends TYPE_FUNCTION or TYPE_SPACE to the callback and then closes the popup. setCallback returns
 * the popup so the call can be chained, and a missing callback is simply skipped.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow

class PopPMS(context: Context) : BasePopupWindow(context) {
    companion object {
        const val TYPE_FUNCTION: Int = 0
        const val TYPE_SPACE: Int = 1
        const val TYPE_FUNCTION_STR: String = "功能设置"
        const val TYPE_SPACE_STR: String = "操作空间"

    }

    private lateinit var callback: (Int) -> Unit


    fun setCallback(callback: (Int) -> Unit): PopPMS {
        this.callback = callback
        return this
    }

    override fun getAnimId(): Int = R.style.pop_top_scale

    override fun initLayout(): Int {
        return R.layout.pop_pms
    }

    override fun initAfterViews() {
        getMView().findViewById<TextView>(R.id.tvFunction).text = TYPE_FUNCTION_STR
        getMView().findViewById<TextView>(R.id.tvSpace).text = TYPE_SPACE_STR


        // Single debouncing ignores quick repeat taps on the same view, so one tap yields one
        // callback.
        ClickUtils.applySingleDebouncing(
            arrayOf(
                getMView().findViewById<TextView>(R.id.tvFunction),
                getMView().findViewById<TextView>(R.id.tvSpace)
            ),
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Only a match with tvFunction gives TYPE_FUNCTION; any other clicked view
                    // maps to TYPE_SPACE.
                    val type: Int = if (view.id == com.calbenor.ble.mghome.R.id.tvFunction) TYPE_FUNCTION else TYPE_SPACE
                    if (::callback.isInitialized) {
                        callback.invoke(type)
                    }
                    dismiss()
                }


            })
    }
}
