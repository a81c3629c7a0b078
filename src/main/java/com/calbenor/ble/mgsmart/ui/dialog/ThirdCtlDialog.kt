/*
 * Wraps a ThirdControlLayout in a dialog and passes on the control data it produces. In initAfter
 * the dialog registers itself as the layout's listener. The layout then asks it for the device
 * list and hands back control bytes, which go to the caller's callback. setData swaps in one
 * device and its product type.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.thirdview.IThirdViewListener
import com.calbenor.ble.mgsmart.ui.custom.thirdview.ThirdControlLayout

class ThirdCtlDialog(context: Context) :
    BaseDialog(context, R.style.BaseDialogNoBgStyle), IThirdViewListener {
    /**
     * Never holds more than the one device from the latest setData.
     */
    private var mThirdDevList: MutableList<ThirdDeviceBean> = ArrayList()
    private var thirdDevCallback: ((ThirdDeviceBean, ByteArray) -> Unit)? = null

    /**
     * Looks up a view, so the dialog's layout must already be set.
     */
    fun setData(deviceBean: ThirdDeviceBean) {
        mThirdDevList.clear()
        mThirdDevList.add(deviceBean)
        findViewById<ThirdControlLayout>(R.id.viewThird).apply {
            this.setProductType(deviceBean.product)
        }

    }

    fun setThirdCtlCallback(callback: (ThirdDeviceBean, ByteArray) -> Unit) {
        this.thirdDevCallback = callback
    }

    fun setSureCallback(callback: () -> Unit) {
        // Dismisses before running the callback.
        findViewById<Button>(R.id.btnSure).setOnClickListener {
            dismiss()
            callback()
        }
    }

    override fun initAfter() {
        findViewById<ThirdControlLayout>(R.id.viewThird).setListener(this)
        findViewById<Button>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }
    }

    override fun onSendCtlData(deviceBean: ThirdDeviceBean, data: ByteArray) {
        // Data is dropped when no callback is set.
        thirdDevCallback?.invoke(deviceBean, data)
    }

    override fun getCtlDevList(): MutableList<ThirdDeviceBean> {
        return mThirdDevList
    }

    override fun show() {
        super.show()
        setDialogWindowAttr(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun initLayout(): Int = R.layout.dialog_control
}
