/*
 * Lists rooms with their name, device count and picture, and switches each row into edit mode when
 * editState is 1. In that mode the rename button and checkbox appear and the arrow hides. Delete
 * shows only for a single checked room, judged from the selectList kept by the caller.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.utils.GlideUtils

class RoomAdapter : BaseQuickAdapter<RoomBean, BaseViewHolder>(R.layout.item_room) {

    /**
     * 0 hides the checkbox and 1 is edit mode; no other values are tested.
     */
    var editState = 0
    var selectList: MutableList<Long> = mutableListOf()

    override fun convert(holder: BaseViewHolder, item: RoomBean) {
        holder.setText(R.id.tvName, item.roomName)
            .setText(R.id.tvCount, "设备数量：${item.deviceCount}")
        val llName = holder.getView<LinearLayout>(R.id.llName)
        llName.isClickable = editState == 1
        val ivRoom = holder.getView<ImageView>(R.id.ivRoom)
        ClickUtils.applyPressedViewScale(ivRoom)
        ClickUtils.applyPressedBgAlpha(ivRoom)

        GlideUtils.loadImageCornersFromName(
            context,
            holder.getView(R.id.ivRoom),
            item.headPortrait,
            R.mipmap.ic_scen_home_def
        )
        holder.setVisible(R.id.btnRename, editState == 1)
        val view = holder.getView<ImageView>(R.id.checkbox)
        view.visibility = if (editState == 0) View.GONE else View.VISIBLE
        // Example: in edit mode, a checked room with two ids in selectList keeps delete gone; with
        // one id, delete shows.
        view.isSelected = item.check
        // Delete is only offered when exactly this one room is selected in edit mode
        holder.setGone(R.id.btnDel, editState != 1 || !(item.check && selectList.size == 1))
        holder.setGone(R.id.imgRight, editState == 1)
    }
}
