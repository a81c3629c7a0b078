/*
 * Dialog for picking one replacement device. Devices arrive through addDevice, duplicates by
 * address are dropped, and tapping a row passes that device to callbackSign, sets isAdd and
 * dismisses. It has no add-all action, only a back button, and reset empties the list and clears
 * the flag for reuse.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.adapter.dlg.AddDeviceAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView

/**
 *  @description : 替换时添加设备
 */
class AddReplaceDevDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private var isAdd = false

    private val adapter = AddDeviceAdapter()
    private val deviceList = arrayListOf<MGDeviceBean>()
    /**
     * Optional: when it is unset, a row tap still sets isAdd and closes the dialog without
     * reporting the device.
     */
    internal lateinit var callbackSign : ((MGDeviceBean) -> Unit)

    override fun initLayout() = R.layout.dialog_add_replace_device

    override fun initAfter() {
        with(findViewById<RecyclerView>(R.id.mRecycler)) {
            adapter = this@AddReplaceDevDialog.adapter
        }
        adapter.setEmptyView(EmptyView(context).setHint("暂无可添加设备"))
        adapter.setNewInstance(deviceList)
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(findViewById<Button>(R.id.btnExit))) {
            when (it.id) {
                R.id.btnExit -> { // 返回
                    dismiss()
                }
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            // 点击后增加信息
            if (deviceList.size > position) {
                val device = deviceList[position]
                isAdd = true
                if (::callbackSign.isInitialized) callbackSign.invoke(device)
                dismiss()
            }
        }


    }

    fun setCallbackSign(callback: (MGDeviceBean) -> Unit ) {
        callbackSign = callback
    }

    fun reset() {
        isAdd = false
        this.deviceList.clear()
        adapter.notifyDataSetChanged()
    }

    fun isAdd() : Boolean {
        return isAdd
    }

    /**
     * The lock makes the lookup and the insert one step per dialog; a device whose address is
     * already listed returns without changing anything.
     */
    @Synchronized
    fun addDevice(device: MGDeviceBean) {
        val oldDevice = deviceList.firstOrNull { device.address == it.address }
        if (oldDevice != null) {
            return
        }
        // 未在列表中的设备添加进列表
        adapter.addData(device)
    }


}
