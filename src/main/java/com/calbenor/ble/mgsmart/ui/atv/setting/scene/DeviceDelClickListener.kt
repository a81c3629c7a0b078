/*
 * Handles child-view taps in the scene detail list: tapping btnDel opens a confirmation dialog
 * kept on the activity.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.scene

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.calbenor.ble.mghome.R
import com.calbenor.ble.mgsmart.ui.dialog.HintDialog

class DeviceDelClickListener(val atv: SceneDetailAtv) : OnItemChildClickListener {
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        val node = atv.adapter.data[position]
        when(view.id){
            R.id.btnDel -> {

                // The dialog is built once and cached on the activity, so its message is set only
                // on the first tap.
                if (atv.delDlg == null){
                    atv.delDlg = HintDialog(atv)
                        .setMessage("是否将该设备从场景中移除？")
                }

                // The confirm callback is replaced on every tap, so confirming acts on the row
                // position tapped last.
                atv.delDlg!!
                    .setRightBtnText("移除")
                    .setLeftBtnText("取消")
                    .setSureCallback(DelConfirmCallback(this, position))
                    .show()
            }
        }

    }
}
