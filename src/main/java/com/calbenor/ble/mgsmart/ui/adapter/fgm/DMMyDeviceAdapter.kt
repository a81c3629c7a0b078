package com.calbenor.ble.mgsmart.ui.adapter.fgm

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
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

// 四层列表
@Deprecated(message = "四层列表设备器，已作废")
class DMMyDeviceAdapter : BaseNodeAdapter(null) {
    /**
     * The device and loop providers read these at bind time through getAdapter(). editState 1
     * enables rename and delete, and a selectList of exactly one entry lets the checked device
     * show its delete button.
     */
    var editState: Int = 0
    var selectList: List<String> = arrayListOf()// 选择列表

    init {
        // The numbers passed here must match what getItemType returns. Full-span providers make
        // each row span the full width if a grid layout is used.
        this.addFullSpanNodeProvider(NoteFloorProvider(0))
        this.addFullSpanNodeProvider(NoteRoomProvider(1))
        this.addFullSpanNodeProvider(NoteDeviceProvider(2))
        this.addFullSpanNodeProvider(NoteLoopProvider(3))
    }

    /**
     * Floors map to 0 and rooms to 1. Everything else becomes a device row (2) or a loop row (3),
     * so any other node type must cast to the class each provider expects.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when {
            node is FloorBean -> {//楼层
                0
            }
            node is RoomBean -> {//房间
                1
            }
            else -> {
                // A LoopBean whose product type is panel is drawn as a device row. Every other
                // LoopBean gets a loop row, and any non-loop node also falls back to a device row.
                if (node is LoopBean) {
                    //LoopBean
                    if (node.getProductAttr().deviceType == DeviceType.panel) {
                        2
                    } else {
                        3
                    }
                } else {
                    2
                }
            }
        }
    }

    private class NoteFloorProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId: Int = R.layout.item_ble_group1

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val floorNode = item as FloorBean
            helper.setText(R.id.tvFName, floorNode.getFloorName())
            // The label shows the floor's room count, for example "房间数量:(4)".
            helper.setText(R.id.tvHint, "房间数量:(" + floorNode.getRoomCount() + ")")
            val ivEc = helper.getView<ImageView>(R.id.ivEc)
            // The arrow's selected flag follows isExpanded, so it flips once the adapter toggles
            // the node and rebinds it.
            ivEc.setSelected(floorNode.isExpanded)
            helper.setGone(R.id.mFCheckBox, true)
        }

        override fun onClick(helper: BaseViewHolder, view: View, item: BaseNode, position: Int) {
            if (getAdapter() != null) {
                // The adapter position is passed straight to expandOrCollapse, which shows or
                // hides the floor's child nodes.
                getAdapter()!!.expandOrCollapse(position)
            }
        }

    }

    private class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_ble_group2

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val roomBean = item as RoomBean
            helper.setText(R.id.tvSName, roomBean.getRoomName())
            // A null or empty childNode counts as 0, and otherwise its size is used. For example,
            // three children give "设备数量:(3)". Only direct children are counted.
            helper.setText(R.id.tvSHint, "设备数量:(" + (if (roomBean.childNode == null || roomBean.childNode!!.isEmpty()) 0 else roomBean.childNode?.size) + ")")
            helper.setGone(R.id.mSCheckBox, true)
            helper.getView<ImageView>(R.id.ivEc).isSelected = roomBean.isExpanded
        }

        override fun onClick(helper: BaseViewHolder, view: View, item: BaseNode, position: Int) {
            if (getAdapter() != null) {
                getAdapter()!!.expandOrCollapse(position)
            }
        }
    }

    private class NoteDeviceProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_ble_group3

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // These defaults apply if the provider is attached to another adapter type. With them
            // the checkbox and delete button stay hidden.
            var editState = 0
            var selectList: List<String>? = null
            if (getAdapter() is DMMyDeviceAdapter) {
                editState = (getAdapter() as DMMyDeviceAdapter).editState
                selectList = (getAdapter() as DMMyDeviceAdapter).selectList
            }
            val deviceNode = item as MGDeviceBean

            // The error icon is hidden whenever isGroupIdsSame() returns true.
            helper.setGone(R.id.ivError, deviceNode.isGroupIdsSame())
            try {
                val groupIds = ArrayList<Int>()
                val strIds = deviceNode.getGroupId().split(",")
                for (strId: String in strIds) {
                    groupIds.add(strId.toInt())
                }
            } catch (ex: Exception) {
            }

            val tvName = helper.getView<TextView>(R.id.tvName)
            tvName.text = deviceNode.showName()
            // A device with no device bean gets a gray name, and a connected one gets a blue name.
            if (deviceNode.getDeviceBean() == null) {
                // 没有链接
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.txtGray))
            } else {
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.txtBlue))
            }
            helper.setText(R.id.tvMac, deviceNode.getAddress())
            helper.setText(R.id.tvTHint, "回路个数(" + deviceNode.getProductAttr().unitSize + ")")
            // The loop count is written for every row but shown only for non-loop items. Panel
            // loops routed here therefore hide it while keeping its space.
            helper.setVisible(R.id.tvTHint, item !is LoopBean)

            val ivEc = helper.getView<ImageView>(R.id.ivEc)
            // The expand arrow appears only for a multi-unit device that is not a panel. For
            // example, unitSize 3 on a light shows it, and a four-unit panel leaves it invisible,
            // since its loops are not listed as loop rows.
            if (deviceNode.getProductAttr().unitSize > 1
                && deviceNode.getProductAttr().deviceType != DeviceType.panel
            ) {
                ivEc.visibility = View.VISIBLE
            } else {
                ivEc.visibility = View.INVISIBLE
            }
            ivEc.isSelected = deviceNode.isExpanded
            helper.getView<TextView>(R.id.tvRssi).text = DeviceUtil.getShowRssi(deviceNode)

            val mTCheckBox = helper.getView<ImageView>(R.id.mTCheckBox)
            mTCheckBox.visibility = if (editState == 0) View.GONE else View.VISIBLE
            mTCheckBox.isSelected = deviceNode.check
            // This uses the same rule as the flat list: edit mode, this device checked, and
            // exactly one entry in selectList.
            helper.setGone(R.id.btnDel, !(editState == 1
                    && deviceNode.check
                    && selectList != null
                    && selectList.size == 1))
            helper.setVisible(R.id.btnRename, editState == 1)
            helper.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(item)
        }

        override fun onClick(helper: BaseViewHolder, view: View, item: BaseNode, position: Int) {
            if (getAdapter() != null) {
                getAdapter()!!.expandOrCollapse(position)
            }
        }
    }

    private class NoteLoopProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_ble_group4

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Loop rows read only editState, because they have no delete button.
            var editState = 0
            if (getAdapter() is DMMyDeviceAdapter) {
                editState = (getAdapter() as DMMyDeviceAdapter).editState
            }
            val loopNode = item as LoopBean

            // The loop checkbox is always hidden, and the rename button appears only when
            // editState is 1.
            helper.setGone(R.id.mLoopCheckBox, true)
            helper.setGone(R.id.btnLpRename, editState != 1)

            val txtName = helper.getView<TextView>(R.id.tvLoopName)
            txtName.text = loopNode.unitName
            if (loopNode.getDeviceBean() == null) {
                // 没有链接
                txtName.setTextColor(ContextCompat.getColor(txtName.context, R.color.txtGray))
            } else {
                txtName.setTextColor(ContextCompat.getColor(txtName.context, R.color.txtBlue))
            }
            val mSw = helper.getView<ImageView>(R.id.ivLoopSwitch)
            // The switch icon depends on the product's device type, and any unlisted type gets the
            // unavailable icon.
            when (loopNode.getProductAttr().getDeviceType()) {
                DeviceType.light -> mSw.setImageResource(R.drawable.selector_light)
                DeviceType.curtain -> mSw.setImageResource(R.drawable.switch_curtain)
                DeviceType.panel -> mSw.setImageResource(R.drawable.switch_panel)
                else -> mSw.setImageResource(R.mipmap.ic_unable)
            }
            // The icon's selected flag shows the loop's on/off reading.
            mSw.isSelected = item.getReadOnOff()
        }
    }
}
