package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.utils.GlideUtils

/**
 * Shows a user (avatar, nickname, phone) for the caller to confirm; the positive button runs the
 * click-back and closes the dialog, cancel only closes it. Setters return the dialog so calls
 * chain.
 */
class UserInfoDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private val ivHead: ImageView = mView.findViewById(R.id.ivHead)!!
    private val tvNickName: TextView = mView.findViewById(R.id.tvNickName)!!
    private val tvPhone: TextView = mView.findViewById(R.id.tvPhone)!!
    private val btnSure: Button = mView.findViewById(R.id.btnSure)!!

    private var clickBack: (() -> Unit)? = null

    override fun initLayout(): Int = R.layout.dialog_user_info

    override fun initAfter() {
        ClickUtils.applySingleDebouncing(mView.findViewById<Button>(R.id.btnCancel)!!) { dismiss() }
        ClickUtils.applySingleDebouncing(btnSure) {
            dismiss()
            clickBack?.invoke()
        }
    }

    /**
     * The name of the user's stored avatar; none shows the default picture.
     */
    fun setImagePath(path: String?): UserInfoDialog {
        GlideUtils.loadImageCornersFromName(context, ivHead, path, R.drawable.icon_def_img_max)
        return this
    }

    fun setNickName(name: String?): UserInfoDialog {
        tvNickName.text = name ?: ""
        return this
    }

    fun setPhone(phone: String?): UserInfoDialog {
        tvPhone.text = phone ?: ""
        return this
    }

    fun setBtnPositiveStr(text: String): UserInfoDialog {
        btnSure.text = text
        return this
    }

    fun setClickBack(clickBack: () -> Unit): UserInfoDialog {
        this.clickBack = clickBack
        return this
    }
}
