package com.calbenor.ble.mgsmart.ui.dialog

import android.content.Context
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BaseDialog
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.adapter.dlg.RoomMultiSelectAdapter

/**
 * Picks any number of rooms from the floors of a home: a floor row opens or closes its rooms, a
 * room row checks or unchecks it. Sure hands the checked rooms to the callback and closes.
 */
class RoomMultiSelectDialog(context: Context) : BaseDialog(context, R.style.BaseDialogNoBgStyle) {

    private val mAdapter = RoomMultiSelectAdapter()
    private val floorList = mutableListOf<FloorBean>()
    private var callBack: ((List<RoomBean>) -> Unit)? = null

    override fun initLayout(): Int = R.layout.dialog_room_multi_select

    override fun initAfter() {
        mView.findViewById<RecyclerView>(R.id.rvRoom)!!.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val item = mAdapter.data[position]
            if (item is RoomBean) {
                item.check = !item.check
                mAdapter.notifyItemChanged(position)
            }
        }
        ClickUtils.applySingleDebouncing(mView.findViewById<Button>(R.id.btnCancel)!!) { dismiss() }
        ClickUtils.applySingleDebouncing(mView.findViewById<Button>(R.id.btnSure)!!) {
            val rooms = mutableListOf<RoomBean>()
            floorList.forEach { floor ->
                floor.roomList?.forEach { if (it.check) rooms.add(it) }
            }
            dismiss()
            callBack?.invoke(rooms)
        }
    }

    fun setCallBack(callBack: (List<RoomBean>) -> Unit): RoomMultiSelectDialog {
        this.callBack = callBack
        return this
    }

    fun setList(list: List<FloorBean>) {
        floorList.clear()
        floorList.addAll(list)
        mAdapter.setList(floorList.map { it as BaseNode })
    }

    /**
     * Checks the rooms of the list given by setList whose ids are in rooms, and unchecks the rest.
     */
    fun setInitCheck(rooms: List<RoomBean>) {
        val ids = rooms.map { it.id }.toSet()
        floorList.forEach { floor ->
            floor.roomList?.forEach { it.check = ids.contains(it.id) }
        }
        mAdapter.notifyDataSetChanged()
    }
}
