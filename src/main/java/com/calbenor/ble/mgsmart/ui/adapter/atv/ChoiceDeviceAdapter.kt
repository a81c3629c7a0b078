/*
 * Shows a four-level expandable tree of floors, rooms, devices and loops, and each row's selection
 * image follows its node's check flag. getItemType maps every node to a view type, and init
 * registers one full-span provider for each type, so each row is bound by the provider whose
 * itemViewType matches. Tapping a floor, room or device row calls the adapter's expandOrCollapse
 * on its own position. Device and loop names turn gray when the node reports offline.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

@Deprecated("情景模式下的选择设备列表四层结构，已作废")
class ChoiceDeviceAdapter : BaseNodeAdapter() {
    /**
     * This is a read-only List, so it is replaced as a whole rather than edited in place. It
     * starts empty.
     */
    var selectList: List<String> = ArrayList()

    /**
     * These numbers must stay in step with the values getItemType returns. Renumbering one side
     * alone sends nodes to the wrong provider, whose cast then fails.
     */
    init {
        this.addFullSpanNodeProvider(NoteFloorProvider(0))
        this.addFullSpanNodeProvider(NoteRoomProvider(1))
        this.addFullSpanNodeProvider(NoteDeviceProvider(2))
        this.addFullSpanNodeProvider(NoteLoopProvider(3))
    }

    /**
     * Chooses the view type by node class: floor gives 0, room gives 1, loop gives 3, and anything
     * else gives 2. A loop whose device type is panel is sent to 2 instead, so it is drawn with
     * the device layout. Every node that reaches 2 must cast to MGDeviceBean in
     * NoteDeviceProvider.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is FloorBean -> {
                0
            }
            is RoomBean -> {
                1
            }
            is LoopBean -> {
                if (node.productAttr.deviceType != DeviceType.panel) {
                    3
                } else {
                    2
                }
            }
            else -> 2
        }
    }

    private class NoteFloorProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId = R.layout.item_ble_group1

        /**
         * The floor checkbox is made visible on every bind. The expand icon's selected state
         * mirrors whether the floor is currently expanded.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            (item as FloorBean).let {
                helper.setText(R.id.tvFName, item.floorName)
                helper.setText(R.id.tvHint, "房间数量:(" + item.roomCount + ")")
                helper.getView<ImageView>(R.id.ivEc).isSelected = item.isExpanded
                //是否显示单选框
                helper.getView<ImageView>(R.id.mFCheckBox).visibility = View.VISIBLE
                helper.getView<ImageView>(R.id.mFCheckBox).isSelected = item.check
            }
        }

        /**
         * Toggles the children at this adapter position. The null-safe call does nothing when
         * getAdapter returns null.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            this@NoteFloorProvider.getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId = R.layout.item_ble_group2

        /**
         * Uses the same pattern as the floor row but shows the room's device count. The checkbox
         * visibility is left as the layout sets it.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as RoomBean
            helper.setText(R.id.tvSName, entity.roomName)
            helper.setText(R.id.tvSHint, "设备数量:(" + entity.deviceCount + ")")
            helper.getView<ImageView>(R.id.ivEc).isSelected = entity.isExpanded
            //是否显示单选框
            helper.getView<ImageView>(R.id.mSCheckBox).isSelected = entity.check

        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            this@NoteRoomProvider.getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteDeviceProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId = R.layout.item_ble_group3

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as MGDeviceBean
            helper.getView<TextView>(R.id.tvName).run {
                text = item.showName()
                // Offline devices show their name in gray, and online ones in blue.
                setTextColor(if (item.isOffline())
                    ContextCompat.getColor(context, R.color.txtGray)
                else ContextCompat.getColor(context, R.color.txtBlue))
            }
            helper.setText(R.id.tvMac, entity.address)
            helper.getView<TextView>(R.id.tvTHint).apply {
                // A panel-type loop drawn here hides the loop-count hint. A plain device shows it:
                // for example, unitSize 3 puts 3 in the brackets.
                if (item is LoopBean) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    text = "回路个数(${entity.productAttr.unitSize})"
                }
            }
            helper.getView<ImageView>(R.id.ivEc).let {
                // The expand icon appears only when there is more than one unit. With unitSize 1
                // it is INVISIBLE, which keeps its space but gives no cue to expand, though a tap
                // still calls expandOrCollapse.
                if (entity.productAttr.unitSize > 1) it.visibility =
                    View.VISIBLE else it.visibility = View.INVISIBLE
                it.isSelected = entity.isExpanded
            }
            helper.getView<TextView>(R.id.tvRssi).text = DeviceUtil.getShowRssi(item)
            //是否显示单选框
            helper.getView<ImageView>(R.id.mTCheckBox).isSelected = entity.check

            //选择设备 不显示删除和扫码功能
            helper.setGone(R.id.btnDel, true)
            helper.setVisible(R.id.btnRename, false)

            helper.getView<DeviceSwitch>(R.id.ivSwitch)
                .setDevice(item)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            this@NoteDeviceProvider.getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteLoopProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId = R.layout.item_ble_group4

        /**
         * Names the row with the loop's unitName, grayed when offline, and picks the switch image
         * from the device type.
         */
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val entity = item as LoopBean
            helper.getView<TextView>(R.id.tvLoopName).run {
                text = entity.unitName
                setTextColor(if (item.isOffline())
                    ContextCompat.getColor(context, R.color.txtGray)
                else ContextCompat.getColor(context, R.color.txtBlue))
            }
            //隐藏扫码图标
            helper.setGone(R.id.btnLpRename, true)
            helper.getView<ImageView>(R.id.ivLoopSwitch).let {
                when (entity.productAttr.deviceType) {
                    DeviceType.light -> it.setImageResource(R.drawable.selector_light)
                    DeviceType.curtain -> {
                        // A horizontal curtain uses switch_curtain. Any other opening direction
                        // uses the vertical drawable.
                        if (entity.productAttr.openDirection == CurtainOpenDir.hor) it.setImageResource(
                            R.drawable.switch_curtain
                        ) else it.setImageResource(R.drawable.switch_curtain_ver)
                    }
                    DeviceType.panel -> it.setImageResource(R.drawable.switch_panel)
                    else -> it.setImageResource(R.mipmap.ic_unable)
                }
                // The selected state follows the read on/off value, so the chosen drawable can
                // show on versus off. Types other than light, curtain and panel fall back to
                // ic_unable.
                it.isSelected = item.getReadOnOff()
            }
            helper.getView<ImageView>(R.id.mLoopCheckBox).visibility = View.VISIBLE
            helper.getView<ImageView>(R.id.mLoopCheckBox).isSelected = entity.check
        }

    }

}
