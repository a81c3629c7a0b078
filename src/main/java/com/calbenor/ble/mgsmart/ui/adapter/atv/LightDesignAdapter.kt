/*
 * Lists designs with an edit mode in which unmerged rows show a checkbox and a count. Selections
 * are kept as adapter positions in selPosition, and counts in numList, one per data item. Turning
 * editMode on clears the selections and resets every count to 1, then rebinds all rows; turning it
 * off keeps both lists as they were.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.CheckBox

import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.design.DesignBean
import com.calbenor.ble.mgsmart.utils.view.DrawableUtils

class LightDesignAdapter :
    BaseQuickAdapter<DesignBean, BaseViewHolder>(R.layout.item_design_list) {

    /**
     * Public, mutable and indexed by adapter position; it is refilled only by initNumList, so it
     * can be shorter than data if items are added after edit mode starts.
     */
    val numList = mutableListOf<Int>()

    private val selPosition = mutableListOf<Int>()

    private fun initNumList() {
        numList.clear()
        for (i in data){
            numList.add(1)
        }
    }

    /**
     * Falls back to 1 for any position past the end of numList, e.g. position 5 with three entries
     * yields 1.
     */
    fun getNumInPosition(position:Int):Int{
        return if (position < numList.size){
            numList[position]
        }else 1
    }

    /**
     * Sorts in place and returns the live list, so a caller that modifies the result changes the
     * adapter's selection.
     */
    fun getSelPosition(): MutableList<Int> {
        selPosition.sort()
        return selPosition
    }

    var editMode: Boolean = false
        set(value) {
            field = value
            ToastUtils.showShort(
                if (value) {
                    getSelPosition().clear()
                    initNumList()
                    "进入编辑模式"
                } else {
                    "退出编辑模式"
                }
            )
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: DesignBean) {
        holder.setText(R.id.tnName, "${item.name}\n${item.id}")
        holder.setVisible(com.calbenor.ble.mghome.R.id.btnDel,editMode)
        // Merged designs never show the checkbox, count or settings button, whatever editMode is,
        // and get a check icon left of the name instead.
        if (item.merge){  // 已经组好场景
            holder.setGone(R.id.cbDesign,true)
            holder.setGone(R.id.llNum,true)
            holder.setVisible(R.id.btnSetting,false)
            DrawableUtils.changeTvDrawableLeft(context,holder.getView(R.id.tnName),R.mipmap.ic_check_part)
        }else{
            DrawableUtils.changeTvDrawableLeft(context,holder.getView(R.id.tnName),0)
            holder.setGone(R.id.cbDesign, !editMode)
            holder.setGone(R.id.llNum, !editMode)
            holder.setVisible(R.id.btnSetting,true)
            holder.getView<CheckBox>(R.id.cbDesign).isChecked = getSelPosition().contains(holder.adapterPosition)
            // The listener reads holder.adapterPosition when the box toggles, so the stored index
            // is the row's position at that moment; adding skips positions already present.
            holder.getView<CheckBox>(R.id.cbDesign).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    if (!getSelPosition().contains(holder.adapterPosition)) {
                        getSelPosition().add(holder.adapterPosition)
                    }
                } else {
                    getSelPosition().remove(holder.adapterPosition)
                }
            }
            holder.setText(R.id.tvNum,getNumInPosition(holder.adapterPosition).toString())
        }
    }
}
