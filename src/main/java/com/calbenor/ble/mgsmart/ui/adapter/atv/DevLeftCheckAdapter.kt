/*
 * Renders the left-hand floor and room tree of a device check list, where floor rows expand into
 * room rows. Each row works out its check icon or count badge on every bind by walking the nodes
 * below it, so a changed check flag shows only after the row is rebound. A room row is also
 * highlighted when its id matches selectRoom, which the owner of the adapter sets.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

class DevLeftCheckAdapter : BaseNodeAdapter() {
    /**
     * Room whose row gets the selected background, matched by id in the room provider; null leaves
     * every room unhighlighted.
     */
    var selectRoom: RoomBean? = null

    init {
        addFullSpanNodeProvider(NoteFloorProvider(0))
        addFullSpanNodeProvider(NoteRoomProvider(1))
    }

    /**
     * Only FloorBean maps to type 0; every other node goes to type 1 and is cast to RoomBean
     * there.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is FloorBean) {
            return 0
        }
        return 1
    }

    /**
     * 楼层
     */
    private class NoteFloorProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_group_choice_dev_floor

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val floorBean = item as FloorBean
            helper.setText(R.id.tvHeadMenu, floorBean.floorName)
            val mFCheckBox = helper.getView<ImageView>(R.id.mFCheckBox)
            //判断楼层下是否有选中项
            var isPart = false
            // The floor icon turns partial once any room holds a checked group, a checked device,
            // or a checked loop of a multi-loop device. isPart is never reset, and there is no
            // fully checked icon, so a floor with everything checked still shows partial.
            floorBean.roomList.forEach { room ->
                room.childNode?.forEach { device ->
                    if (device is GroupBean && device.check) {
                        isPart = true
                        return@forEach
                    }
                    if (device is MGDeviceBean && device.check) {
                        isPart = true
                        return@forEach
                    }
                    // Single-loop devices count only through their own check flag above, while
                    // devices with two or more loops also count a checked loop.
                    if (device is MGDeviceBean && device !is LoopBean) {
                        if (device.loopList.size > 1) {
                            device.loopList.forEach { loop ->
                                if (loop.check) {
                                    isPart = true
                                    return@forEach
                                }
                            }
                        }
                    }
                }
            }
            if (isPart) {
                mFCheckBox.setImageResource(R.mipmap.ic_check_part)
            } else {
                mFCheckBox.setImageResource(R.mipmap.ic_check_unsel_ico)
            }
        }

        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int,
        ) {
            // Tapping a floor row expands or collapses its rooms at this adapter position.
            getAdapter()?.expandOrCollapse(position)
        }
    }

    /**
     * 房间
     */
    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_group_choice_dev_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val roomBean = item as RoomBean
            helper.setText(R.id.tvSecondMenu, roomBean.roomName)
            // The badge text is the number of MGDeviceBean children, but its colours below come
            // from a separate count in which a multi-loop device counts once per loop.
            val deviceCount = item.childNode?.filterIsInstance<MGDeviceBean>()?.size ?: 0
            helper.setText(R.id.tvBleCount, deviceCount.toString())
            var isSelect = false
            // The highlight is read from the owning adapter, so it stays off when the provider
            // sits in another adapter or when selectRoom is null.
            if (getAdapter() is DevLeftCheckAdapter) {
                val devLeftCheckAdapter = getAdapter() as DevLeftCheckAdapter
                if (devLeftCheckAdapter.selectRoom != null) {
                    isSelect = roomBean.id == devLeftCheckAdapter.selectRoom!!.id
                }
            }
            helper.getView<LinearLayout>(R.id.llMenu).isSelected = isSelect

            val mTvSecondNameNum = helper.getView<TextView>(R.id.tvBleCount)
            var total = 0
            var selectedSize = 0
            // Example: a checked group, a two-loop device with one loop checked and an unchecked
            // single device give total 4 and selectedSize 2, so the badge takes the else branch.
            item.childNode?.forEach { deviceNode ->
                if (deviceNode is GroupBean) {
                    total++
                    if (deviceNode.check)
                        selectedSize++
                } else if (deviceNode is MGDeviceBean && deviceNode !is LoopBean && deviceNode.loopList.size > 1) {
                    //多回路设备按回路计数
                    deviceNode.loopList.forEach { loop ->
                        total++
                        if (loop.check)
                            selectedSize++
                    }
                } else if (deviceNode is MGDeviceBean) {
                    total++
                    if (deviceNode.check)
                        selectedSize++
                }
            }
            // Branch order matters: an empty room has total 0 and selectedSize 0, so it matches
            // the first branch and keeps the plain badge. Only a non-empty room with every counted
            // item checked gets blue text.
            when (selectedSize) {
                0 -> {
                    mTvSecondNameNum.setBackgroundResource(R.drawable.bg_dev_nums)
                    mTvSecondNameNum.setTextColor(Color.WHITE)
                }
                total -> {
                    mTvSecondNameNum.setBackgroundResource(R.drawable.bg_dev_nums_check)
                    mTvSecondNameNum.setTextColor(
                        ContextCompat.getColor(
                            mTvSecondNameNum.context,
                            R.color.txtBlue
                        )
                    )
                }
                else -> {
                    mTvSecondNameNum.setBackgroundResource(R.drawable.bg_dev_nums_check)
                    mTvSecondNameNum.setTextColor(Color.WHITE)
                }
            }
        }

    }
}
