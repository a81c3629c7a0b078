/*
 * Shows a popup with three choice labels (light, vertical curtain, horizontal curtain) that share
 * one debounced click handler, and any tap on them closes the popup.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow

/**
 * 模式弹窗
 */
@Deprecated("废弃")
class PopSelBtnType(context: Context) : BasePopupWindow(context) {
    /**
     * Style resource returned to the base popup as its scale animation.
     */
    override fun getAnimId(): Int {
        return R.style.pop_top_scale
    }

    override fun initLayout(): Int {
        return R.layout.pop_sel_btn_type
    }

    companion object

    private lateinit var callback:(Int)->Unit

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun initAfterViews() {
        // Global debouncing shares one time window across all three labels, so a quick second tap
        // on any of them is dropped along with repeats on the same one.
        ClickUtils.applyGlobalDebouncing(arrayOf<TextView>(mView.findViewById(R.id.tvLight),
                mView.findViewById(R.id.tvCurtainVer),mView.findViewById<TextView>(R.id.tvCurtainHor))){
            // Selection is not reported to the callback; the popup only closes
            when(it.id){
                com.calbenor.ble.mghome.R.id.tvLight -> {
                }
                com.calbenor.ble.mghome.R.id.tvCurtainVer -> {
                }
                com.calbenor.ble.mghome.R.id.tvCurtainHor -> {
                }
            }
            // Reached for every accepted tap, whichever label was hit.
            this.dismiss()
        }
    }
}
