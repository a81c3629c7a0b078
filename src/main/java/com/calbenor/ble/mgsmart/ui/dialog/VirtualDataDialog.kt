/*
 * Shows a list of files and, once the user confirms a pick in a HintDialog, hands that File to the
 * caller's callback and closes. The setters return the dialog for chaining, and all of them feed
 * the one adapter created with it.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.ui.adapter.dlg.VirtualDataAdapter
import java.io.File

class VirtualDataDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    private val virtualAdapter: VirtualDataAdapter = VirtualDataAdapter()
    override fun initLayout(): Int {
        return R.layout.dialog_virtual
    }

    override fun initAfter() {
        // Attaches the shared adapter, so a list passed to setFileList before or after this point
        // is what gets displayed.
        findViewById<RecyclerView>(R.id.mRecycler).adapter = virtualAdapter

        ClickUtils.applySingleDebouncing(findViewById<View>(R.id.btnCancel), View.OnClickListener { dismiss() })
    }

    fun showDialog(): VirtualDataDialog {
        super.show()
        return this
    }

    fun setFileList(list: List<File>):VirtualDataDialog {
        virtualAdapter.setList(list)
        return this
    }

    fun setClickResultBack(listener: (File) -> Unit): VirtualDataDialog {
        // The file is read from the adapter's data by position only when confirmed; answering no
        // leaves this list dialog open.
        virtualAdapter.setOnItemClickListener { adapter, view, position ->
            HintDialog(context).setMessage("是否匹配${virtualAdapter.data[position].name}的数据")
                .setLeftBtnText("否").setRightBtnText("是")
                .setSureCallback { listener(virtualAdapter.data[position]);this@VirtualDataDialog.dismiss() }
                .show()
        }
        return this
    }

}
