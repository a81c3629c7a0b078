/*
 * Shows a popup with three text options and reports the tapped one to a single callback as an
 * integer type code, then closes. All three views share one debounced click listener, so quick
 * repeated taps are filtered before the type is mapped and dismiss runs.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow

@Deprecated(message = "废弃，已集成使用PopSpinner")
class PopPanelSwitchType(context: Context) : BasePopupWindow(context) {

    /**
     * Optional listener; when it is unset, a tap still closes the popup but reports nothing.
     */
    private var callback: ((type: Int) -> Unit)? = null

    fun setCallback(callback: (type: Int) -> Unit) {
        this.callback = callback
    }

    /**
     * These are the codes passed to the callback; the tvGroup option reports TYPE_ROOM.
     */
    companion object {
        const val TYPE_DEVICE = 0
        const val TYPE_ROOM = 1
        const val TYPE_SCENE = 2
    }

    override fun getAnimId(): Int {
        return R.style.pop_top_scale
    }

    override fun initAfterViews() {
        ClickUtils.applyGlobalDebouncing(
                arrayOf<View>(
                        mView.findViewById<TextView>(R.id.tvDevice),
                        mView.findViewById<TextView>(R.id.tvGroup),
                        mView.findViewById<TextView>(R.id.tvScene)
                )
        ){
            when(it.id){
                R.id.tvDevice ->{
                    if (callback != null) {
                        callback!!.invoke(TYPE_DEVICE)
                    }
                }
                R.id.tvGroup ->{
                    if (callback != null) {
                        callback!!.invoke(TYPE_ROOM)
                    }
                }
                R.id.tvScene ->{
                    if (callback != null) {
                        callback!!.invoke(TYPE_SCENE)
                    }
                }
            }
            // Runs after every handled tap, whichever branch matched, so the popup always closes
            // once a registered view is clicked.
            dismiss()
        }
    }

    override fun initLayout(): Int {
        return R.layout.pop_panel_switch_type
    }
}
