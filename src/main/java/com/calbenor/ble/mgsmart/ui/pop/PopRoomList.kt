/*
 * Shows a popup list of floors and their rooms so the user can pick one room, which is handed to a
 * callback. initAfterViews builds the RoomSelAdapter. When MySPUtils.isShowHouseArea() is true, it
 * also adds a header row for a synthetic whole-house RoomBean with id -1. setInitRoom stores the
 * preselected room and pushes it to whichever of the adapter and header label already exist, so it
 * works before or after the views are built. setData feeds the adapter copied floors whose rooms
 * have had their child nodes cleared. Picking a room row or the header calls the callback, if one
 * was set, and then dismisses.
 */
package com.calbenor.ble.mgsmart.ui.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ClickUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.base.BasePopupWindow
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.ui.adapter.pop.RoomSelAdapter
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.MySPUtils

/**
 * 显示房间
 */
@SuppressLint("InflateParams")
class PopRoomList(context: Context) : BasePopupWindow(context) {
    private lateinit var adapter: RoomSelAdapter
    /**
     * Null means no specific room is preselected, which the header treats as the whole-house entry
     * being current.
     */
    private var initRoom: RoomBean? = null
    private lateinit var mAllArea: RoomBean
    /**
     * Only assigned when the header row is built, so other code must check isInitialized before
     * touching it.
     */
    private lateinit var allName: GradientTextView
    private lateinit var callback: (RoomBean) -> Unit
    override fun initLayout(): Int {
        return R.layout.pop_show_room
    }

    override fun initAfterViews() {
        adapter = RoomSelAdapter()
        if (MySPUtils.isShowHouseArea()) {
            mAllArea = RoomBean().apply {
                this.roomName = "全屋所有区域"
                this.id = -1L
            }
            val showAllRoomView: View = LayoutInflater.from(mContext).inflate(R.layout.item_sel_room_content, null)
            val tvRoomName = showAllRoomView.findViewById<GradientTextView>(R.id.tvRoomName)
            allName = tvRoomName
            tvRoomName.text = mAllArea.roomName
            // The header label is highlighted only when no room was preselected.
            tvRoomName.setNeedGradient(initRoom == null)
            ClickUtils.applyGlobalDebouncing(showAllRoomView) {
                // callback is lateinit and may never be set; the check avoids an
                // UninitializedPropertyAccessException, and the popup still closes.
                if (this::callback.isInitialized) {
                    callback.invoke(mAllArea)
                }
                dismiss()
            }
            adapter.addHeaderView(showAllRoomView)
        }
        // Copies any room given to setInitRoom before the adapter existed, so an early call is not
        // lost.
        adapter.initRoom = initRoom
        val mRecycler = mView.findViewById<RecyclerView>(R.id.mRecycler)
        mRecycler.adapter = adapter
        // Clicks are registered on the tvRoomName child, so the listener below fires for taps on
        // the name text.
        adapter.addChildClickViewIds(R.id.tvRoomName)
        adapter.setOnItemChildClickListener { _, _, position ->
            val bean = adapter.data[position]
            // adapter.data mixes floor and room nodes; taps resolving to anything other than a
            // RoomBean, such as a floor, are ignored and the popup stays open.
            if (bean !is RoomBean) return@setOnItemChildClickListener
            if (this::callback.isInitialized) {
                callback.invoke(bean)
            }
            dismiss()
        }
    }

    fun setInitRoom(room: RoomBean?) {
        this.initRoom = room
        if (this::adapter.isInitialized) adapter.initRoom = room
        if (this::allName.isInitialized)
            allName.setNeedGradient(room == null)
    }

    fun setCallBack(callback: (RoomBean) -> Unit) {
        this.callback = callback
    }

    /**
     * 数据处理：复制楼层并清除房间的子节点
     */
    fun setData(list: List<BaseNode>) {
        val mTempList = arrayListOf<BaseNode>()
        // Nodes that are not FloorBean are dropped. For example, a list of two floors and one
        // other node yields two entries.
        list.forEach {
            if (it is FloorBean) {

                val floorCopy = it.clone()
                // Clears every room's child nodes so that rooms reach the adapter without nested
                // nodes beneath them.
                floorCopy.roomList.forEach { room -> room.childNode?.clear() }//清除孩子
                mTempList.add(floorCopy)
            }
        }

        // Uses adapter, so initAfterViews must already have run.
        adapter.setNewInstance(mTempList)
    }

    override fun getAnimId(): Int {
        return R.style.pop_bottom_scale
    }


}
