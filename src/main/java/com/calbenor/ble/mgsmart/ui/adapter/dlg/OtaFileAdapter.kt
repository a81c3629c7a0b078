/*
 * Lists files by name for a single choice, marking the radio of the file equal to checkFile.
 */
package com.calbenor.ble.mgsmart.ui.adapter.dlg

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import java.io.File

class OtaFileAdapter : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_ota_file) {

    /**
     * Null leaves every radio unselected.
     */
    var checkFile: File? = null

    override fun convert(holder: BaseViewHolder, item: File) {
        holder.getView<ImageView>(R.id.ivRadio).isSelected = item == checkFile
        holder.setText(R.id.tvName, item.name)
    }
}
