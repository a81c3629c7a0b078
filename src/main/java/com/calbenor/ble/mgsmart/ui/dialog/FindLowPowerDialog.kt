/*
 * Shows a prompt for a discovered low-power device that the user cannot cancel, showing the device
 * address and reporting confirm as true or cancel as false, together with the device, to the
 * callback. setDevice supplies both the shown address and the device that is passed on.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

//发现低功耗设备弹窗
class FindLowPowerDialog : BaseDialog {

    constructor(context: Context) : super(context, R.style.BaseDialogNoBgStyle)

    constructor(context: Context, style: Int) : super(context, style)

    private var mDevice: MGDeviceBean? = null
    private lateinit var callback : ((success: Boolean, device: MGDeviceBean) -> Unit)

    override fun initLayout(): Int {
        return R.layout.dialog_find_lowpower
    }

    override fun initAfter() {
        // Back presses and outside taps cannot close it, so only the two buttons can.
        setCancelable(false)

        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // When a callback is set but no device is, the click returns early and the dialog
            // stays open. With no callback, the click just closes it.
            if (::callback.isInitialized) {
                // 未设置设备时不关闭弹窗
                val device = mDevice ?: return@setOnClickListener
                callback.invoke(false,device)
            }
            dismiss()
        }
        findViewById<Button>(R.id.btnSure).setOnClickListener {
            if (::callback.isInitialized) {
                val device = mDevice ?: return@setOnClickListener
                callback.invoke(true,device)
            }
            dismiss()
        }

    }

    /**
     * The shown address and the reported device come from the same call, so they always match.
     */
    fun setDevice(device: MGDeviceBean){
        findViewById<TextView>(R.id.tvMac).text = device.address
        mDevice = device
    }

    fun setTitle(title: String){
        findViewById<TextView>(R.id.tvTitle).text = title
    }

    fun setCallback( callback: ((success: Boolean, device: MGDeviceBean) -> Unit)): FindLowPowerDialog {
        this.callback = callback
        return this
    }



}
