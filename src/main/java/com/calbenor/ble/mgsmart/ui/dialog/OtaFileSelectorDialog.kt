/*
 * Lets the user pick a firmware file from an mgOta folder on external storage, or run a separate
 * callback from the tvSystemSel view instead. findFiles fills the list the adapter already shares,
 * a tap marks one file as the adapter's checkFile, and confirm passes that file to the callback
 * from setCallback. setCallback has to be called before confirm, because the callback is lateinit
 * and is set nowhere else.
 */
package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.PathUtils
import com.blankj.utilcode.util.ToastUtils
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.ui.adapter.dlg.OtaFileAdapter
import com.calbenor.ble.mgsmart.ui.custom.EmptyView
import com.calbenor.ble.mgsmart.utils.view.MaxHeightRecyclerView

import java.io.File
import java.util.Locale

class OtaFileSelectorDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {
    override fun initLayout(): Int {
        return R.layout.dialog_ota_file_selector
    }

    private val mAdapter = OtaFileAdapter()
    private val fileList = mutableListOf<File>()
    private lateinit var callback: (file: File) -> Unit
    override fun initAfter() {
        findViewById<MaxHeightRecyclerView>(R.id.mRecycler).apply {
            adapter = mAdapter
        }
        mAdapter.setEmptyView(EmptyView(mView.context).setHint("路径:(根目录)../mgOta/  下找不到有效的升级固件"))
        mAdapter.setNewInstance(fileList)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (fileList.size > position) {
                val file = fileList[position]
                // Only one file is checked at a time; the full refresh redraws both the old and
                // the new selection.
                mAdapter.checkFile = file
                mAdapter.notifyDataSetChanged()
            }
        }
        ClickUtils.applyGlobalDebouncing(arrayOf<View>(findViewById<Button>(R.id.btnCancel), findViewById<Button>(R.id.btnSure))) {
            when (it.id) {
                R.id.btnCancel -> dismiss()
                R.id.btnSure -> {
                    // Confirming without a selection shows a toast and keeps the dialog open.
                    if (mAdapter.checkFile == null) {
                        ToastUtils.showShort("请先选择文件！")
                        return@applyGlobalDebouncing
                    }
                    callback.invoke(mAdapter.checkFile!!)
                    dismiss()
                }
            }
        }
    }

    fun findFiles() {
        val pathFolder = "${PathUtils.getExternalStoragePath()}${File.separator}mgOta${File.separator}"
        // If the folder can't be created, the list keeps its previous contents.
        if (FileUtils.createOrExistsDir(pathFolder)) {
            // The scan is recursive and matches ".bin" anywhere in the lowercased name, so names
            // like a.BIN or a.bin.old both pass.
            val files = FileUtils.listFilesInDirWithFilter(pathFolder, { it.name.lowercase(Locale.getDefault()).contains(".bin") }, true)
            fileList.clear()
            fileList.addAll(files)
            mAdapter.notifyDataSetChanged()
        }
    }

    fun setCallback(callback: (file: File) -> Unit): OtaFileSelectorDialog {
        this.callback = callback
        return this
    }

    fun setSystemSelCallback(callback: () -> Unit): OtaFileSelectorDialog {
        // Replaces any earlier click listener; the view runs the callback and closes the dialog
        // without touching the selection.
        findViewById<TextView>(R.id.tvSystemSel).setOnClickListener {
            callback.invoke()
            dismiss()
        }
        return this
    }
}
