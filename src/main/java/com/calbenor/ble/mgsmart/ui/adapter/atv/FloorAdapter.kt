/*
 * Binds floor rows whose controls depend on editState. When editState is 1, the rename button
 * shows, the name area is clickable, and the delete button appears only on a checked floor while
 * selectList holds exactly one id. Row backgrounds cycle through three images by position.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean

class FloorAdapter : BaseQuickAdapter<FloorBean, BaseViewHolder>(R.layout.item_floor) {

    /**
     * 编辑状态，1：编辑
     */
    var editState = 0

    /**
     * Only the size of this list is read in this adapter.
     */
    var selectList: MutableList<Long> = ArrayList()

    override fun convert(holder: BaseViewHolder, item: FloorBean) {
        // getItemPosition finds the item in the data. For example, position 4 gives 4 % 3 = 1, so
        // the row gets the second background.
        holder.setBackgroundResource(R.id.llFloor, getBgRes(getItemPosition(item)))
        holder.setText(R.id.tvName, item.floorName)
        holder.setText(R.id.tvCount, item.roomCount.toString())
        holder.setGone(R.id.btnRename, editState != 1)
        holder.getView<LinearLayout>(R.id.llName).isClickable = editState == 1

        val checkbox = holder.getView<ImageView>(R.id.checkbox)
        // The checkbox shows for any editState other than 0, while rename needs exactly 1.
        if (editState == 0) {
            checkbox.visibility = View.GONE
        } else {
            checkbox.visibility = View.VISIBLE
        }
        checkbox.isSelected = item.check
        // Example: with editState 1, a checked item and selectList of size 1, hideDel is false and
        // delete shows. With two ids selected, every delete button is hidden.
        val hideDel = 1 != editState || (!item.check || 1 != selectList.size)
        holder.setGone(R.id.btnDel, hideDel)

    }

    private fun getBgRes(position: Int): Int {
        return when (position % 3) {
            0 -> R.mipmap.ic_floor_item_bg_1
            1 -> R.mipmap.ic_floor_item_bg_2
            else -> R.mipmap.ic_floor_item_bg_3
        }
    }


}
