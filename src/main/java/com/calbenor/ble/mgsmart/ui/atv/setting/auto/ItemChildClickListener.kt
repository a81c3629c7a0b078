/*
 * Opens the shared removal dialog when a row's delete button is tapped, and binds the tapped
 * position and item to a new DeleteItemCallback.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.auto

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean

internal class ItemChildClickListener(private val atv: AdvancedSceneAtv) : OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The row is cast to AdvanceActionBean before the view id is checked, so every child click
        // reads and casts the row.
        val item = atv.mAdapter.data[position] as AdvanceActionBean
        when (view.id) {
            R.id.btnDel -> {
                // delDlg is shared, so the message, button texts and callback are set again on
                // each tap.
                atv.delDlg.setMessage("是否将设备从该时间点内移除？")
                atv.delDlg.setRightBtnText("移除").setLeftBtnText("取消").setSureCallback(DeleteItemCallback(atv, position, item))
                    .show()
            }
        }
    }

}
