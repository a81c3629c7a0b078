/*
 * Builds the consent text in tvInfo from two indented paragraphs and a closing sentence whose two
 * titles are bold, blue links opening WebAtv with 1 or 2. A check image and isCheck gate the agree
 * button through updateCheck. Agreeing runs the listener set by setProtocolListener and then
 * dismisses, while declining finishes all activities.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.SpanUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.ui.atv.setting.system.WebAtv

/**
 * Consent dialog shown before first use: the user must tick the box before agreeing; declining
 * closes every activity. Back and outside taps do not close it.
 */
class ProtocolDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private val tvInfo: TextView = mView.findViewById(R.id.tvInfo)!!
    private val ivCheck: ImageView = mView.findViewById(R.id.ivCheck)!!
    private val btnCancel: Button = mView.findViewById(R.id.btnCancel)!!
    private val btnSure: Button = mView.findViewById(R.id.btnSure)!!

    private var isCheck = false
    private var listener: (() -> Unit)? = null

    override fun initLayout(): Int = R.layout.dialog_protocol

    override fun initAfter() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Two characters' width is the first-line indent of each paragraph, and following lines
        // get 10 px; at a 42 px text size the indent is 84 px.
        val indent = (tvInfo.textSize * 2).toInt()
        SpanUtils.with(tvInfo)
            .appendLine("感谢您使用本App！使用过程中，程序需要连接数据网络或WLAN网络，产生的流量资费请咨询当地运营商。")
            .setLeadingMargin(indent, 10)
            .appendLine("我们非常重视您的隐私保护和个人信息保护。为了连接和控制您的设备，我们会申请获取蓝牙、位置、摄像头、存储空间等权限，并在使用中联网获取设备信息。")
            .setLeadingMargin(indent, 10)
            .append("详细内容请查阅")
            .append("《用户协议》").setBold()
            .setForegroundColor(ContextCompat.getColor(context, R.color.txtBlue))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebAtv.openWebAtv(context, 1)
                }
            })
            .append("与")
            .append("《隐私政策》").setBold()
            .setForegroundColor(ContextCompat.getColor(context, R.color.txtBlue))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebAtv.openWebAtv(context, 2)
                }
            })
            .append("。")
            .create()
        // Without a movement method, the ClickableSpans above do not respond to taps.
        tvInfo.movementMethod = LinkMovementMethod.getInstance()
        // Starts unticked, so the agree button begins disabled.
        updateCheck(false)
        // Each tap on the box flips the tick and, with it, the agree button.
        ClickUtils.applyGlobalDebouncing(ivCheck) { updateCheck(!isCheck) }
        // Declining ends the app, not only the dialog.
        ClickUtils.applyGlobalDebouncing(btnCancel) { ActivityUtils.finishAllActivities() }
        ClickUtils.applyGlobalDebouncing(btnSure) {
            // The tick is checked here as well, so the listener runs only after the user has
            // agreed.
            if (isCheck) {
                listener?.invoke()
                dismiss()
            }
        }
    }

    /**
     * The box, the agree button's look and whether it can be pressed change together.
     */
    private fun updateCheck(check: Boolean) {
        isCheck = check
        ivCheck.setImageResource(if (check) R.mipmap.ic_check_sel_img else R.mipmap.ic_check_unsel_ico)
        btnSure.setBackgroundResource(if (check) R.drawable.btn_login else R.drawable.btn_def)
        btnSure.isEnabled = check
    }

    /**
     * Runs when the user agrees, before the dialog closes.
     */
    fun setProtocolListener(listener: () -> Unit): ProtocolDialog {
        this.listener = listener
        return this
    }
}
