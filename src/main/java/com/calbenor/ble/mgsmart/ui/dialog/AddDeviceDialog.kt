/*
 * Dialog listing devices fed in one at a time through addDevice, which skips any whose address is
 * already listed. Tapping a row reports that device through callbackSign, the add-all button
 * reports the whole list through callbackAll, and both paths set isAdd before dismissing. reset
 * clears the list and the flag so the dialog can be reused.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.ui.adapter.dlg.AddDeviceAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.ui.atv.engineer.AddAVDDevAct
import com.calbenor.ble.mgsmart.utils.AccountUtils

/**
 *  @description : 添加设备
 */
class AddDeviceDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    /**
     * True once the user picked a device or pressed add-all; callers read it through isAdd(), and
     * reset or setIsAdd clears it.
     */
    private var isAdd = false

    private val adapter = AddDeviceAdapter()
    private val deviceList = arrayListOf<MGDeviceBean>()
    internal lateinit var callbackAll : ((MutableList<MGDeviceBean>) -> Unit)
    internal lateinit var callbackSign : ((MGDeviceBean) -> Unit)

    override fun initLayout() = R.layout.dialog_add_device

    override fun initAfter() {
        with(findViewById<RecyclerView>(R.id.mRecycler)) {
            adapter = this@AddDeviceDialog.adapter
        }
        adapter.setEmptyView(EmptyView(context).setHint("暂无可添加设备"))
        // addDevice checks deviceList for duplicates but inserts through the adapter, so the check
        // sees the added rows only if the adapter keeps this same list.
        adapter.setNewInstance(deviceList)
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(findViewById<Button>(R.id.btnEnter),
            findViewById<Button>(R.id.btnExit))) {
            when (it.id) {
                R.id.btnEnter -> { // 全部添加
                    isAdd = true
                    // The callbacks are lateinit, so the isInitialized check lets the button work
                    // when no caller registered one; the dialog still dismisses.
                    if (::callbackAll.isInitialized) callbackAll.invoke(adapter.data)
                    dismiss()
                }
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


        // 体验用户：显示添加AVD入口
        if (AccountUtils.instance.isExperience) {
            findViewById<Button>(R.id.btnAddAVD).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnAddAVD).setOnClickListener {
                // 跳转 体验添加AVD
                ActivityUtils.startActivity(AddAVDDevAct :: class.java)
            }
        }
    }

    fun setCallbackSign(callback: (MGDeviceBean) -> Unit ) {
        callbackSign = callback
    }

    fun setCallbackAll(callback: (MutableList<MGDeviceBean>) -> Unit ) {
        callbackAll = callback
    }


    fun reset() {
        isAdd = false
        this.deviceList.clear()
        adapter.notifyDataSetChanged()
    }

    fun setIsAdd(isAdd: Boolean) {
        this.isAdd = isAdd
    }

    fun isAdd() : Boolean {
        return isAdd
    }

    /**
     * Locks on the dialog so that two concurrent calls cannot both pass the address check; for
     * example, two beans with address A give one row, and the second call returns early.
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
