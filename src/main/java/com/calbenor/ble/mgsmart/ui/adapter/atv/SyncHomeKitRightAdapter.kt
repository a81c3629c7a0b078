/*
 * Draws a tree of devices, their loops, groups and header placeholders, using four node providers
 * registered under view types 0 to 3. getItemType chooses the type from each node's runtime class,
 * and the matching provider binds the row. Device rows show the room-prefixed name, the address,
 * online or offline colours and an expand arrow; clicking a device row asks the adapter to expand
 * or collapse it. Loop rows pick an icon from the device type and show the on/off state. Each
 * node's check flag drives the selected state of that row's checkbox image.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.text.TextUtils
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

class SyncHomeKitRightAdapter : BaseNodeAdapter() {

    init {
        // Each number given here must equal what getItemType returns for that node kind. Full-span
        // registration makes every row take the whole width in a grid layout.
        addFullSpanNodeProvider(NoteDeviceProvider(0))
        addFullSpanNodeProvider(NoteLoopProvider(1))
        addFullSpanNodeProvider(NoteGroupProvider(2))
        addFullSpanNodeProvider(NoteHeadProvider(3))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        // A LoopBean whose device type is panel does not get type 1. It falls through to the
        // default type 0 and is drawn by NoteDeviceProvider.
        return if ((node is LoopBean) && node.productAttr.deviceType != DeviceType.panel) {
            1
        } else if (node is GroupBean) {
            2
        } else if (node is PlaceholderNode) {
            3
        } else {
            // This default covers device nodes and panel loops.
            0
        }
    }

    /**
     * Header row for a PlaceholderNode, showing only its name.
     */
    private inner class NoteHeadProvider(private val viewType: Int) : BaseNodeProvider() {
        private val layoutRes = R.layout.item_note_head_type

        override val layoutId: Int get() {
            return layoutRes
        }

        override val itemViewType: Int get() {
            return viewType
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as PlaceholderNode
            helper.setText(R.id.tvHName, data.name)
        }
    }

    private inner class NoteGroupProvider(private val viewType: Int) : BaseNodeProvider() {
        private val layoutRes = R.layout.item_note_group

        override val layoutId: Int get() {
            return layoutRes
        }

        override val itemViewType: Int get() {
            return viewType
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The selector drawable is set before the selected flag, so the checkbox image
            // reflects data.check on every bind.
            helper.setImageResource(R.id.mGroupCheckbox, R.drawable.selector_checkbox)
            val data = item as GroupBean
            helper.getView<ImageView>(R.id.mGroupCheckbox).isSelected = data.check
            helper.setText(R.id.tvName, data.groupName)
            helper.getView<DeviceSwitch>(R.id.ivGroupSwitch).setDevice(data)
        }
    }

    private inner class NoteDeviceProvider(private val viewType: Int) : BaseNodeProvider() {
        private val layoutRes = R.layout.item_note_dev_sync_homekit

        override val layoutId: Int get() {
            return layoutRes
        }

        override val itemViewType: Int get() {
            return viewType
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as MGDeviceBean
            // The room prefix goes directly in front of the device name. For example, prefix "Hall
            // " and name "Lamp" give "Hall Lamp", and an empty prefix leaves only the name.
            val text = String.format("%s%s", data.roomNamePrefix, data.deviceName)
            helper.setText(R.id.tvName, text)
            // The label switches between two fixed strings, depending on whether a room prefix is
            // currently set.
            helper.setText(R.id.tvSyncPrefix, if (TextUtils.isEmpty(data.roomNamePrefix)) "添加房间前缀" else "去除房间前缀")
            // Both branches set the gradient and both colours, so a recycled view does not keep
            // styling from its previous item.
            if (data.isOffline()) {//离线
                helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
                helper.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.txtGray))
            } else {
                helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
                helper.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
                helper.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.white))
            }

            // The checkbox is hidden for devices whose unitSize is 3 or 6. productAttr is asserted
            // non-null, so a device without it throws here.
            helper.setGone(R.id.mTCheckBox, data.productAttr!!.unitSize == 3 || data.productAttr!!.unitSize == 6)
            helper.setText(R.id.tvMac, data.getAddress())
            val expandViewIv = helper.getView<ImageView>(R.id.ivEc)
            // The arrow shows only for multi-unit devices that are not panels. For example,
            // unitSize 4 on a light shows it, while unitSize 1 or any panel hides it. INVISIBLE
            // keeps its space in the layout.
            if (data.productAttr!!.unitSize > 1 && data.productAttr!!.deviceType != DeviceType.panel) {//显示
                expandViewIv.visibility = View.VISIBLE
            } else {
                expandViewIv.visibility = View.INVISIBLE
            }
            // The arrow's selected state follows isExpanded, so it matches the node after
            // expandOrCollapse rebinds the row.
            expandViewIv.isSelected = data.isExpanded
            helper.getView<ImageView>(R.id.mTCheckBox).isSelected = data.check
            helper.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(data)
        }

        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            // If the provider has no adapter, the safe call does nothing.
            getAdapter()?.expandOrCollapse(position)
        }

    }

    /**
     * Child row for a non-panel loop.
     */
    private inner class NoteLoopProvider(private val viewType: Int) : BaseNodeProvider() {
        private val layoutRes = R.layout.item_note_loop

        override val layoutId: Int get() {
            return layoutRes
        }

        override val itemViewType: Int get() {
            return viewType
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as LoopBean
            helper.getView<ImageView>(R.id.mLoopCheckBox).isSelected = data.check
            // The edit-name icon is always hidden in this list.
            helper.setGone(R.id.ivEditName, true)
            val tvLoopName = helper.getView<TextView>(R.id.tvLoopName)
            tvLoopName.text = data.unitName
            tvLoopName.setTextColor(
                if (data.isOffline()) ContextCompat.getColor(tvLoopName.context, R.color.txtGray) else ContextCompat.getColor(
                    tvLoopName.context,
                    R.color.txtBlue
                )
            )
            val switchIv = helper.getView<ImageView>(R.id.ivLoopSwitch)
            // For example, a curtain whose openDirection is hor gets the horizontal curtain icon,
            // and any other direction gets the vertical one. Types other than light, curtain and
            // panel get the ic_unable image.
            when (data.productAttr!!.deviceType) {
                DeviceType.light -> {
                    switchIv.setImageResource(R.drawable.selector_light)
                }
                DeviceType.curtain -> {
                    val curtainOpenDir = data.productAttr!!.openDirection
                    if (curtainOpenDir == CurtainOpenDir.hor) {
                        switchIv.setImageResource(R.drawable.switch_curtain)
                    } else {
                        switchIv.setImageResource(R.drawable.switch_curtain_ver)
                    }
                }
                DeviceType.panel -> switchIv.setImageResource(R.drawable.switch_panel)
                else -> switchIv.setImageResource(R.mipmap.ic_unable)
            }
            // The on/off value read from the loop sets the selected state, which switches the
            // selector icon between its two looks.
            switchIv.isSelected = item.getReadOnOff()
        }
    }

}
