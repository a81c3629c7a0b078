/*
 * Shows a dialog for creating a group: the user types a name and picks one device type from a list
 * limited to light and curtain. Tapping a list row stores that type in the adapter's selectType,
 * and the confirm button later reads it from there together with the trimmed name. The result
 * leaves only through the lambda given to setCallback, which has to be set before confirming;
 * otherwise the dialog closes without reporting anything. Every dismiss clears the name field and
 * hides the keyboard, so a reused instance opens blank.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.ui.adapter.dlg.DevTypeNameAdapter

/**
 * des:创建群组dialog
 */
class CreateGroupDialog(context: Context) :
    BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private val adapter = DevTypeNameAdapter()

    // 回调
    private lateinit var callback: (String, DeviceType) -> Unit
    override fun initLayout(): Int = R.layout.dialog_create_group

    override fun initAfter() {
        findViewById<RecyclerView>(R.id.tagRecycler).adapter = adapter

        //过滤出设备种类
        val data = mutableListOf<DeviceType>()
        // Only these two enum constants reach the list, kept in their declaration order.
        data.addAll(enumValues<DeviceType>().filter {
            it == DeviceType.light ||
                    it == DeviceType.curtain
        })

        adapter.setNewInstance(data)
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            adapter.selectType = item
            // Every row is refreshed, not just the tapped one, so rows bound with the old
            // selectType are redrawn too.
            adapter.notifyDataSetChanged()
        }

        ClickUtils.applyGlobalDebouncing(
            arrayOf(
                findViewById<Button>(R.id.btnCancel),
                findViewById<Button>(R.id.btnSure)
            )
        ) { view ->
            when (view.id) {
                //取消
                R.id.btnCancel -> {
                    dismiss()
                }
                R.id.btnSure -> {
                    val name = findViewById<EditText>(R.id.edtName).text.toString().trim()
                    // A name of only spaces is trimmed to empty and rejected here, which keeps the
                    // dialog open.
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.showShort("请输入群组名称")
                        return@applyGlobalDebouncing
                    }

                    // 回调
                    if (::callback.isInitialized) {
                        callback.invoke(name, adapter.selectType)
                    }
                    dismiss()
                }
            }
        }
    }

    fun setCallback(callback: (String, DeviceType) -> Unit) {
        this.callback = callback
    }

    //恢复初始状态
    override fun dismiss() {
        findViewById<EditText>(R.id.edtName).text.clear()
        KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.edtName))
        super.dismiss()
    }
}
