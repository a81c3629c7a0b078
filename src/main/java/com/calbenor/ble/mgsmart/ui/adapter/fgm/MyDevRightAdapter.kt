/*
 * Renders an expandable tree of devices and their loops, with one node provider per view type.
 * getItemType sends LoopBean nodes of non-panel devices to the loop provider and everything else,
 * panel loops included, to the device provider. The device provider reads the shared editState and
 * selectList on every bind, so callers must refresh the list after changing either. Tapping a
 * device row expands or collapses its children through expandOrCollapse.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.MyBaseNodeAdapter

class MyDevRightAdapter : MyBaseNodeAdapter() {
    /**
     * Any non-zero value shows the checkboxes, but only exactly 1 allows the delete button or the
     * rename icon on loop rows.
     */
    var editState = 0//1编辑状态 0非编辑状态

    /**
     * Only its size is read here, to decide whether the delete button may appear.
     */
    var selectList:MutableList<String> = mutableListOf()

    /**
     * The numbers passed are the view types that getItemType returns, and both providers span the
     * full row width.
     */
    init {
        this.addFullSpanNodeProvider(NoteDeviceProvider(0))
        this.addFullSpanNodeProvider(NoteLoopProvider(1))
    }

    // Loops of non-panel devices use the loop layout, everything else the device layout
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        if (node is LoopBean && node.productAttr.deviceType != DeviceType.panel) {
            return 1
        }
        return 0
    }

    /**
     * Binds device-level rows, and also panel loops, since getItemType routes those to view type
     * 0.
     */
    inner class NoteDeviceProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_dev

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as MGDeviceBean

            // The error icon is gone when isGroupIdsSame() is true, so it appears only when that
            // check fails.
            helper.setGone(R.id.ivError, item.isGroupIdsSame())

            try {
                val strList: List<String> = item.groupId.split(",")
                val intList: MutableList<Int> = mutableListOf()
                for (str in strList) {
                    intList.add(str.toInt())
                }
            } catch (e: Exception) {
            }


            helper.setText(R.id.tvName, item.showName())

            val offline = item.isOffline()
            // Offline rows turn the name, MAC, signal and loop-count texts gray and drop the name
            // gradient; online rows use a blue gradient name and white for the others.
            if (offline) {
                helper.setTextColor(
                    R.id.tvName,
                    ContextCompat.getColor(context, R.color.txtGray)
                )
                helper.getView<GradientTextView>(R.id.tvName)
                    .setNeedGradient(false)
                helper.setTextColor(
                    R.id.tvMac,
                    ContextCompat.getColor(context, R.color.txtGray)
                )
                helper.setTextColor(
                    R.id.tvRssi,
                    ContextCompat.getColor(context, R.color.txtGray)
                )
                helper.setTextColor(
                    R.id.tvTHint,
                    ContextCompat.getColor(context, R.color.txtGray)
                )

            } else {
                helper.getView<GradientTextView>(R.id.tvName)
                    .setNeedGradient(true)
                helper.setTextColor(
                    R.id.tvName,
                    ContextCompat.getColor(context, R.color.txtBlue)
                )
                helper.setTextColor(
                    R.id.tvMac,
                    ContextCompat.getColor(context, R.color.white)
                )
                helper.setTextColor(
                    R.id.tvRssi,
                    ContextCompat.getColor(context, R.color.white)
                )
                helper.setTextColor(
                    R.id.tvTHint,
                    ContextCompat.getColor(context, R.color.white)
                )
            }

            helper.setText(R.id.tvMac, item.address)
            helper.setText(
                R.id.tvTHint, "回路个数(${item.productAttr.unitSize})"
            )
            // The loop-count hint is shown only for non-loop items, so panel loops drawn here do
            // not repeat it.
            helper.setVisible(R.id.tvTHint, item !is LoopBean)

            val ec = helper.getView<ImageView>(R.id.ivEc)
            // The expand arrow appears only for non-panel devices with more than one loop, for
            // example a three-loop light; a three-loop panel hides it. INVISIBLE keeps its layout
            // space.
            if (item.productAttr.unitSize > 1 &&
                item.productAttr.deviceType != DeviceType.panel
            ) {
                ec.visibility = View.VISIBLE
            } else {
                ec.visibility = View.INVISIBLE
            }
            // The arrow's selected state mirrors isExpanded, so its drawable can flip with the
            // tree state.
            ec.isSelected = item.isExpanded
            // Offline is checked first, so an offline low-power device shows no signal rather than
            // the sleeping text.
            helper.getView<TextView>(R.id.tvRssi).text = when {
                item.isOffline() -> "无信号"
                item.productAttr.isLowPower -> "休眠中"
                else -> "信号:${item.deviceBean?.rssi}"
            }

            val mTCheckBox = helper.getView<ImageView>(R.id.mTCheckBox)
            mTCheckBox.isVisible = editState != 0
            mTCheckBox.isSelected = item.check

            // With editState 1, this item checked and selectList of size 1, the button shows; once
            // a second item is selected it hides on every row.
            val showDel = editState == 1 && item.check && selectList.size == 1

            helper.setGone(R.id.btnDel, !showDel)
            // The rename icon is shown in any non-zero edit state, but never for offline devices.
            helper.setGone(R.id.ivEditName, editState == 0 || offline)

            val deviceSwitch = helper.getView<DeviceSwitch>(R.id.ivSwitch)
            // The switch view receives the whole device and handles its own state display.
            deviceSwitch.setDevice(item)

        }

        /**
         * A tap anywhere on the row toggles the node at this adapter position, revealing or hiding
         * its loop children.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            expandOrCollapse(position)
        }
    }

    /**
     * Binds loop rows of non-panel devices with the item_note_loop layout.
     */
    inner class NoteLoopProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_loop

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            item as LoopBean

            // The loop checkbox is hidden in every state, so loops cannot be selected from this
            // list.
            helper.setGone(R.id.mLoopCheckBox, true)
            // Unlike device rows, loop renaming is offered only when editState is exactly 1.
            helper.setGone(R.id.ivEditName, editState != 1)
            val tvLoopName = helper.getView<TextView>(R.id.tvLoopName)
            tvLoopName.text = item.unitName
            //判断是否在线设置文字颜色
            tvLoopName.setTextColor(
                if (item.isOffline()) {
                    ContextCompat.getColor(tvLoopName.context, R.color.txtGray)
                } else {
                    ContextCompat.getColor(tvLoopName.context, R.color.txtBlue)
                }
            )

            helper.getView<ImageView>(R.id.ivLoopSwitch).apply {
                // The icon is chosen by device type, with any unlisted type getting the unable
                // icon; isSelected then shows the loop's on state.
                when (item.productAttr.deviceType) {
                    DeviceType.light -> {//light
                        setImageResource(R.drawable.selector_light)
                    }
                    DeviceType.curtain -> {//curtain
                        setImageResource(R.drawable.switch_curtain)
                    }

                    DeviceType.panel -> {//板
                        setImageResource(R.drawable.switch_panel)
                    }
                    else -> {
                        setImageResource(R.mipmap.ic_unable)
                    }
                }
                isSelected = getReadOnOff(item)
            }
        }
    }
}
