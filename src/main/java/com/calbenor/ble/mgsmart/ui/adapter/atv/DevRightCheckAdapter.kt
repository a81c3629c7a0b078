/*
 * Renders the right-hand list of devices, loops, groups and placeholder headings as one expandable
 * node list with four view types. getItemType picks the provider for each node, and each provider
 * maps the node's check flag, online state and switch state onto its row on bind. The check flags
 * are only read here, and switching a device or group is handed to DeviceSwitch. Device rows also
 * expand or collapse their children when tapped.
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
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.device.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

class DevRightCheckAdapter() : BaseNodeAdapter() {
    init {
        addFullSpanNodeProvider(NoteDeviceProvider(0))
        addFullSpanNodeProvider(NoteLoopProvider(1))
        addFullSpanNodeProvider(NoteGroupProvider(2))
        addFullSpanNodeProvider(NoteHeadProvider(3))
    }

    /**
     * The checks run in order. A panel's LoopBean skips type 1 and falls through to type 0, so
     * panel loops are drawn by the device provider and cast to MGDeviceBean there, like every
     * other unmatched node.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is LoopBean && node.productAttr.deviceType != DeviceType.panel) {
            return 1
        }
        if (node is GroupBean) {
            return 2
        }
        if (node is PlaceholderNode) {
            return 3
        }
        return 0
    }

    /*标注类型*/
    private inner class NoteHeadProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_head_type

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val noteData = item as PlaceholderNode
            helper.setText(R.id.tvHName, noteData.name)
        }
    }

    /*分组节点*/
    private inner class NoteGroupProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_group

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The selector drawable is set first so that the isSelected flag below picks the
            // checked or unchecked image from the group's check flag.
            helper.setImageResource(R.id.mGroupCheckbox, R.drawable.selector_checkbox)
            val noteData = item as GroupBean
            helper.getView<ImageView>(R.id.mGroupCheckbox).isSelected = noteData.check
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, noteData.groupName)
            helper.getView<DeviceSwitch>(R.id.ivGroupSwitch).setDevice(noteData)
        }
    }

    /*回路节点*/
    private inner class NoteLoopProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_loop

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val noteData = item as LoopBean
            helper.getView<ImageView>(R.id.mLoopCheckBox).isSelected = noteData.check
            helper.setGone(com.calbenor.ble.mghome.R.id.ivEditName, true)
            val tvLoopName = helper.getView<TextView>(R.id.tvLoopName)
            tvLoopName.text = noteData.unitName
            // Offline loops get a gray name and online loops a blue one.
            val isOffLine = noteData.isOffline()
            tvLoopName.setTextColor(if (isOffLine) ContextCompat.getColor(
                tvLoopName.context,
                R.color.txtGray
            ) else ContextCompat.getColor(tvLoopName.context, R.color.txtBlue))
            val ivLoopSwitch = helper.getView<ImageView>(R.id.ivLoopSwitch)
            // The switch image depends on the device type: curtains take horizontal or vertical
            // art from openDirection, and any other type gets the disabled icon. Its selected
            // state then shows the on/off value read from the loop.
            when (noteData.productAttr.deviceType) {
                DeviceType.light -> ivLoopSwitch.setImageResource(R.drawable.selector_light)
                DeviceType.curtain -> if (noteData.productAttr.openDirection == CurtainOpenDir.hor) {
                    ivLoopSwitch.setImageResource(R.drawable.switch_curtain)
                } else {
                    ivLoopSwitch.setImageResource(R.drawable.switch_curtain_ver)
                }
                DeviceType.panel -> ivLoopSwitch.setImageResource(R.drawable.switch_panel)
                else -> ivLoopSwitch.setImageResource(R.mipmap.ic_unable)
            }
            ivLoopSwitch.isSelected = noteData.getReadOnOff()
        }
    }

    /*组件节点*/
    private inner class NoteDeviceProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_dev

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val noteData = item as MGDeviceBean
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, noteData.showName())
            val isOffLine = noteData.isOffline()
            val tv = helper.getView<GradientTextView>(com.calbenor.ble.mghome.R.id.tvName)
            // Offline devices lose the name gradient and gray all four texts, while online ones
            // get the gradient, a blue name and white secondary texts. Both branches set every
            // view because RecyclerView reuses row holders.
            if (isOffLine) {
                tv.setNeedGradient(false)
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvMac, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvRssi, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvTHint, ContextCompat.getColor(context, R.color.txtGray))
            } else {
                tv.setNeedGradient(true)
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvMac, ContextCompat.getColor(context, R.color.white))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvTHint, ContextCompat.getColor(context, R.color.white))
            }
            helper.setText(com.calbenor.ble.mghome.R.id.tvMac, noteData.address)
            // The loop-count hint shows for ordinary devices and is hidden for the panel loops
            // that reach this provider.
            helper.setText(com.calbenor.ble.mghome.R.id.tvTHint, "回路个数(${noteData.productAttr.unitSize})")
            helper.setVisible(com.calbenor.ble.mghome.R.id.tvTHint, item !is LoopBean)
            val ivEc = helper.getView<ImageView>(com.calbenor.ble.mghome.R.id.ivEc)
            // The expand arrow appears only for multi-loop, non-panel devices, whose loops are the
            // children shown on expanding. INVISIBLE keeps the arrow's space in the row, and
            // isSelected mirrors isExpanded so the arrow follows the expansion state.
            if (noteData.productAttr.unitSize > 1 && noteData.productAttr.deviceType != DeviceType.panel) {
                ivEc.visibility = View.VISIBLE
            } else {
                ivEc.visibility = View.INVISIBLE
            }
            ivEc.isSelected = noteData.isExpanded
            helper.getView<TextView>(com.calbenor.ble.mghome.R.id.tvRssi).text = DeviceUtil.getShowRssi(noteData)
            helper.getView<ImageView>(com.calbenor.ble.mghome.R.id.mTCheckBox).isSelected = noteData.check
            // Delete and rename buttons are hidden on every row of this list.
            helper.setGone(com.calbenor.ble.mghome.R.id.btnDel, true)
            helper.setGone(com.calbenor.ble.mghome.R.id.ivEditName, true)
            helper.getView<DeviceSwitch>(com.calbenor.ble.mghome.R.id.ivSwitch).setDevice(noteData)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            // Tapping a device row expands or collapses its child nodes at this adapter position.
            getAdapter()?.expandOrCollapse(position)
        }
    }
}
