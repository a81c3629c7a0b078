package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow

/**
 * Bottom sheet to pick a picture from the gallery or take a photo. Either choice closes the popup
 * and hands the tapped view (tvGallery or tvTakePhoto) to the listener; cancel only closes it.
 */
class PopPhotoPicker(context: Context) : BasePopupWindow(context) {

    private var listener: ((View) -> Unit)? = null

    override fun initLayout(): Int = R.layout.pop_photo_picker

    override fun getAnimId(): Int = R.style.pop_bottom_scale

    override fun getWindowBgAlpha(): Float = 0.6f

    override fun initAfterViews() {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        ClickUtils.applySingleDebouncing(
            arrayOf<View>(mView.findViewById<TextView>(R.id.tvGallery)!!, mView.findViewById<TextView>(R.id.tvTakePhoto)!!)
        ) {
            dismiss()
            listener?.invoke(it)
        }
        ClickUtils.applySingleDebouncing(mView.findViewById<TextView>(R.id.tvCancel)!!) { dismiss() }
    }

    fun addClickListener(listener: (View) -> Unit) {
        this.listener = listener
    }
}
