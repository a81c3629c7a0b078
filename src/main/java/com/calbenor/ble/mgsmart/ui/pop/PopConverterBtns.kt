/*
 * A popup that asks the user to confirm switching a panel between two button layouts. setData
 * picks the two panel images and the message from the panel's switch count. It reads contentView,
 * so it needs the views that initAfterViews wires. Cancel only closes the popup, while confirm
 * closes it and then runs the callback set by setConverterCallback.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

class PopConverterBtns(context: Context) : BasePopupWindow(context) {

    private var mCallback: (() -> Unit)? = null

    override fun initLayout(): Int {
        return R.layout.pop_converter_btns
    }

    override fun getAnimId(): Int {
        return R.style.pop_and_dialog_anim_style
    }

    override fun getWindowBgAlpha(): Float {
        return 0.1f
    }

    override fun initAfterViews() {
        contentView.findViewById<Button>(R.id.btnCancel).setOnClickListener { dismiss() }
        // The popup is dismissed before the callback runs; if no callback was set, confirm just
        // closes it.
        contentView.findViewById<Button>(R.id.btnSure).setOnClickListener {
            dismiss()
            if (mCallback != null) {
                mCallback?.invoke()
            }
        }
    }

    fun setConverterCallback(callback: (() -> Unit)) {
        mCallback = callback
    }

    fun setData(panelDev: MGDeviceBean, targetPID: Int) {
        // A switch count of exactly 4 puts the four-button image on the left and the eight-button
        // image on the right. Every other count, including 8, gets the reverse layout, and the
        // message arguments are passed in the opposite order.
        when(panelDev.productAttr.switches) {
            4 -> {
                contentView.findViewById<ImageView>(R.id.ivBtnLeft).setImageResource(R.mipmap.bg_panel_4)
                contentView.findViewById<ImageView>(R.id.ivBtnRight).setImageResource(R.mipmap.bg_panel_8)
                contentView.findViewById<TextView>(R.id.tvMsg).text = String.format(mContext!!.getString(
                    R.string.converter_btn_hint,"四键","八键"))
            }
            else -> {
                contentView.findViewById<ImageView>(R.id.ivBtnLeft).setImageResource(R.mipmap.bg_panel_8)
                contentView.findViewById<ImageView>(R.id.ivBtnRight).setImageResource(R.mipmap.bg_panel_4)
                contentView.findViewById<TextView>(R.id.tvMsg).text = String.format(mContext!!.getString(
                    R.string.converter_btn_hint,"八键","四键"))
            }
        }
    }
}
