/*
 * Shows a pickable tree of devices, their loops, groups and headings. Four full-span providers,
 * registered with view types 0 to 3, draw the rows, and getItemType maps each node to one of those
 * types. Device rows expand or collapse their children when clicked. Their merge switch writes
 * isMergeLoop straight back into the bound bean. Check marks, names and switch states are read
 * from the node fields on each bind.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView
import android.widget.Switch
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

class DesignPickDevRAdapter : BaseNodeAdapter() {

    init {
        // These view type numbers must match the values getItemType returns, or a node would be
        // bound by a provider whose cast fails.
        addFullSpanNodeProvider(NoteDeviceProvider(0))
        addFullSpanNodeProvider(NoteLoopProvider(1))
        addFullSpanNodeProvider(NoteGroupProvider(2))
        addFullSpanNodeProvider(NoteHeadProvider(3))
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val entity = data[position]
        return when (entity) {
            is LoopBean -> {
                // Panel loops use the device layout (type 0) and other loops use the loop layout
                // (type 1). Any node not matched below also falls back to the device layout.
                if (entity.productAttr.deviceType == DeviceType.panel) 0 else 1
            }
            is GroupBean -> 2
            is PlaceholderNode -> 3
            else -> 0
        }
    }

    /**
     * device
     */
    internal inner class NoteDeviceProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId = R.layout.item_note_dev_design

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Every node given type 0 is cast here, including panel LoopBeans.
            val mgDeviceBean = item as MGDeviceBean
            helper.setText(R.id.tvName, mgDeviceBean.showName())

            // A non-null deviceBean gets a gradient blue name and white texts; without one every
            // text is gray.
            if (mgDeviceBean.deviceBean != null) {
                helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
                helper.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
                helper.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.white))
                helper.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
                helper.setTextColor(R.id.swLoop, ContextCompat.getColor(context, R.color.white))
            } else {
                helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
                helper.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(R.id.tvMac, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(R.id.tvRssi, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(R.id.swLoop, ContextCompat.getColor(context, R.color.txtGray))
            }

            helper.setText(R.id.tvMac, mgDeviceBean.address)
            helper.setText(R.id.swLoop, "合并")
            // The merge switch shows only for non-loop nodes with more than one unit. A device
            // with unitSize 3 shows it, while a panel loop row never does.
            val swLoopIsVisible = (item !is LoopBean) && (mgDeviceBean.productAttr.unitSize > 1)
            helper.setVisible(R.id.swLoop, swLoopIsVisible)

            val ivEc = helper.getView<ImageView>(R.id.ivEc)
            // The expand arrow shows only for multi-unit non-panel devices. INVISIBLE keeps its
            // space so names line up across rows. Its selected state mirrors isExpanded.
            if (mgDeviceBean.productAttr.unitSize > 1 && (mgDeviceBean.productAttr.deviceType != DeviceType.panel)) {
                ivEc.visibility = View.VISIBLE
            } else {
                ivEc.visibility = View.INVISIBLE
            }
            ivEc.isSelected = mgDeviceBean.isExpanded
            helper.getView<TextView>(R.id.tvRssi)
                .setText(DeviceUtil.getShowRssi(mgDeviceBean))
            helper.getView<ImageView>(R.id.mTCheckBox).isSelected = mgDeviceBean.check

            val swLoop = helper.getView<Switch>(R.id.swLoop)
            // The old listener is removed before isChecked is set. On a recycled holder, setting
            // the checked value would otherwise fire the previous bean's listener and overwrite
            // that bean's isMergeLoop.
            swLoop.setOnCheckedChangeListener(null)
            swLoop.isChecked = mgDeviceBean.isMergeLoop
            swLoop.setOnCheckedChangeListener { _, isChecked ->
                mgDeviceBean.isMergeLoop = isChecked
            }

            // DeviceSwitch receives the whole node so it can draw its own state.
            helper.getView<DeviceSwitch>(R.id.ivSwitch).setDevice(item)
        }

        /**
         * The whole device row toggles its children; nothing happens if the provider has no
         * adapter attached.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            //增加点击展开内容
            getAdapter()?.expandOrCollapse(position)
        }
    }

    /**
     * loop
     */
    private inner class NoteLoopProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId = R.layout.item_note_loop

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Loop rows never offer name editing here, so the edit icon is hidden on every bind.
            val loopBean = item as LoopBean
            helper.getView<ImageView>(R.id.mLoopCheckBox).isSelected = loopBean.check
            helper.setGone(R.id.ivEditName, true)
            val tvName = helper.getView<TextView>(R.id.tvLoopName)
            tvName.text = loopBean.unitName
            // isOffline decides between a gray and a blue name.
            if (item.isOffline()) {
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.txtGray))
            } else {
                tvName.setTextColor(ContextCompat.getColor(tvName.context, R.color.txtBlue))
            }

            val ivLoopSwitch = helper.getView<ImageView>(R.id.ivLoopSwitch)
            // The icon depends on device type. Curtains also depend on openDirection: hor gets the
            // horizontal icon and every other direction the vertical one. Unlisted types get the
            // unavailable icon.
            when (loopBean.productAttr.deviceType) {
                DeviceType.light -> {
                    ivLoopSwitch.setImageResource(R.drawable.selector_light)
                }
                DeviceType.curtain -> {
                    if (loopBean.productAttr.openDirection == CurtainOpenDir.hor) {
                        ivLoopSwitch.setImageResource(R.drawable.switch_curtain)
                    } else {
                        ivLoopSwitch.setImageResource(R.drawable.switch_curtain_ver)
                    }
                }
                DeviceType.panel -> {
                    ivLoopSwitch.setImageResource(R.drawable.switch_panel)
                }
                else -> {
                    ivLoopSwitch.setImageResource(R.mipmap.ic_unable)
                }
            }
            // The selected state of the selector drawable shows the on/off value from
            // getReadOnOff.
            val readOnOff = getReadOnOff(item)
            ivLoopSwitch.isSelected = readOnOff
        }

    }

    /**
     * group
     */
    private inner class NoteGroupProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId = R.layout.item_note_group
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The checkbox drawable is set again on each bind before its selected state is
            // applied.
            helper.setImageResource(R.id.mGroupCheckbox, R.drawable.selector_checkbox)
            val groupBean = item as GroupBean
            helper.getView<ImageView>(R.id.mGroupCheckbox).isSelected = groupBean.check
            helper.setText(R.id.tvName, groupBean.groupName)
            val groupSwitch = helper.getView<DeviceSwitch>(R.id.ivGroupSwitch)
            groupSwitch.setDevice(groupBean)
        }
    }

    /**
     * head
     */
    private inner class NoteHeadProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId = R.layout.item_note_head_type
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // Heading rows only carry a name.
            val headBean = item as PlaceholderNode
            helper.setText(R.id.tvHName, headBean.name)
        }
    }
}
