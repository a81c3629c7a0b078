/*
 * Renders the right-hand list of a device picker, where each row is a room, device, group, scene,
 * loop, advanced scene or third-party device with a radio-style check mark. `getItemType` maps
 * each node class to a view type from 1 to 7, and the seven registered providers each bind one
 * type by reading the node's `check` flag, name and type-specific fields. Device rows expand or
 * collapse their child nodes when tapped. Offline devices and loops are drawn in gray text.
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
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.CurtainOpenDir
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getReadOnOff
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.GlideUtils
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil

class PanelSelDevRightAdapter : BaseNodeAdapter() {

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // For example, a `LoopBean` whose device type is a light maps to 5 and gets the loop
        // layout, while one whose type is `panel` maps to 2 and is bound by the device provider.
        // Unlisted node classes also map to 2.
        return when (data[position]) {
            is RoomBean -> 1
            is GroupBean -> 3
            is SceneBean -> 4
            is LoopBean -> if ((data[position] as LoopBean).productAttr.deviceType != DeviceType.panel)
                5 else 2
            is AdvanceSceneBean -> 6
            is ThirdDeviceBean -> 7
            else -> 2
        }
    }

    init {
        // Each provider's `itemViewType` must equal a number that `getItemType` returns; otherwise
        // rows of that type have no provider to bind them.
        addFullSpanNodeProvider(NoteRoomProvider())
        addFullSpanNodeProvider(NoteDeviceProvider())
        addFullSpanNodeProvider(NoteGroupProvider())
        addFullSpanNodeProvider(NoteSceneProvider())
        addFullSpanNodeProvider(NoteLoopProvider())
        addFullSpanNodeProvider(NoteAdvancedProvider())
        addFullSpanNodeProvider(NoteThirdDeviceProvider())
    }


    private class NoteRoomProvider : BaseNodeProvider() {
        override val itemViewType: Int = 1
        override val layoutId: Int = R.layout.item_note_group

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The radio selector image is set before `isSelected`, so the selected state picks the
            // checked look of the drawable.
            helper.setImageResource(R.id.mGroupCheckbox, R.drawable.selector_radio)

            val bean = item as RoomBean
            helper.getView<ImageView>(R.id.mGroupCheckbox).isSelected = bean.check

            // The label depends on the room's control type: "lighting devices in the room" for
            // lights, "curtain devices in the room" for curtains, and "all devices in the room"
            // for anything else.
            val roomName = when (bean.controlDeviceType) {
                DeviceType.light -> "房间内的灯光设备"
                DeviceType.curtain -> "房间内的窗帘设备"
                else -> "房间内的所有设备"
            }
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, roomName)
            helper.getView<DeviceSwitch>(R.id.ivGroupSwitch).setDevice(bean)
        }
    }

    private class NoteDeviceProvider : BaseNodeProvider() {
        override val itemViewType: Int = 2
        override val layoutId: Int = R.layout.item_note_dev

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(com.calbenor.ble.mghome.R.id.mTCheckBox, R.drawable.selector_radio)

            val bean = item as MGDeviceBean
            helper.setGone(com.calbenor.ble.mghome.R.id.ivEditName, true)
            helper.getView<ImageView>(com.calbenor.ble.mghome.R.id.mTCheckBox).isSelected = bean.check
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, bean.showName())

            // Offline devices turn gray and turn off the name gradient; online devices turn the
            // gradient back on and use blue or white text. Both branches are needed because view
            // holders are reused.
            if (bean.isOffline()) {
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
                helper.getView<GradientTextView>(com.calbenor.ble.mghome.R.id.tvName).setNeedGradient(false)
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvMac, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvRssi, ContextCompat.getColor(context, R.color.txtGray))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvTHint, ContextCompat.getColor(context, R.color.txtGray))
            } else {
                helper.getView<GradientTextView>(com.calbenor.ble.mghome.R.id.tvName).setNeedGradient(true)
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvName, ContextCompat.getColor(context, R.color.txtBlue))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvMac, ContextCompat.getColor(context, R.color.white))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvRssi, ContextCompat.getColor(context, R.color.white))
                helper.setTextColor(com.calbenor.ble.mghome.R.id.tvTHint, ContextCompat.getColor(context, R.color.white))
            }
            helper.setText(com.calbenor.ble.mghome.R.id.tvMac, bean.address)
            // The loop-count hint is hidden for panels. For other devices, a `unitSize` of 3 shows
            // as "number of loops (3)".
            helper.setGone(com.calbenor.ble.mghome.R.id.tvTHint, bean.productAttr.deviceType == DeviceType.panel)
            helper.setText(com.calbenor.ble.mghome.R.id.tvTHint, "回路个数(${bean.productAttr.unitSize})")

            val ivEc = helper.getView<ImageView>(com.calbenor.ble.mghome.R.id.ivEc)
            // The expand indicator appears only for devices other than panels that have more than
            // one unit. INVISIBLE keeps its space so the row layout stays the same. `isSelected`
            // shows whether the row is currently expanded.
            if (bean.productAttr.unitSize > 1 && bean.productAttr.deviceType != DeviceType.panel) {
                ivEc.visibility = View.VISIBLE
            } else ivEc.visibility = View.INVISIBLE
            ivEc.isSelected = bean.isExpanded

            helper.getView<TextView>(com.calbenor.ble.mghome.R.id.tvRssi).text = DeviceUtil.getShowRssi(bean)
            // The picker offers no delete button, so it is hidden on every device row.
            helper.setGone(com.calbenor.ble.mghome.R.id.btnDel, true)
            helper.getView<DeviceSwitch>(com.calbenor.ble.mghome.R.id.ivSwitch).setDevice(item)
        }

        /**
         * Tapping a device row expands or collapses the children at this position.
         */
        override fun onClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            getAdapter()?.expandOrCollapse(position)
        }
    }

    private class NoteGroupProvider : BaseNodeProvider() {
        override val itemViewType: Int = 3
        override val layoutId: Int = R.layout.item_note_group

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.mGroupCheckbox, R.drawable.selector_radio)

            val bean = item as GroupBean
            helper.getView<ImageView>(R.id.mGroupCheckbox).isSelected = bean.check
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, bean.groupName)
            helper.getView<DeviceSwitch>(R.id.ivGroupSwitch).setDevice(bean)
        }
    }

    private class NoteSceneProvider : BaseNodeProvider() {
        override val itemViewType: Int = 4
        override val layoutId: Int = R.layout.item_ble_group5

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.mSceneCheckBox, R.drawable.selector_radio)

            val bean = item as SceneBean
            helper.getView<ImageView>(R.id.mSceneCheckBox).isSelected = bean.check
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, bean.sceneName)
            // The scene icon comes from the scene type's drawable resource and is loaded through
            // `GlideUtils` into the switch image.
            GlideUtils.loadImgRes(context, helper.getView(R.id.ivSceneSwitch), bean.sceneType.iconResId)
        }
    }

    private inner class NoteLoopProvider : BaseNodeProvider() {
        override val itemViewType: Int = 5
        override val layoutId: Int = R.layout.item_note_loop

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val bean = item as LoopBean
            helper.getView<ImageView>(R.id.mLoopCheckBox).isSelected = bean.check
            helper.setGone(com.calbenor.ble.mghome.R.id.ivEditName, true)

            val tvLoopName = helper.getView<TextView>(R.id.tvLoopName)
            tvLoopName.text = bean.unitName
            // The loop name is gray when the loop is offline and blue otherwise, so reused rows
            // always have their color reset.
            val color = when {
                bean.isOffline() -> ContextCompat.getColor(tvLoopName.context, R.color.txtGray)
                else -> ContextCompat.getColor(tvLoopName.context, R.color.txtBlue)
            }
            tvLoopName.setTextColor(color)

            val icon = helper.getView<ImageView>(R.id.ivLoopSwitch)
            // The icon follows the loop's device type. Curtains use the horizontal icon only when
            // their open direction is `hor` and the vertical one otherwise. Unknown types get
            // `ic_unable`.
            when (bean.productAttr.deviceType) {
                DeviceType.light -> icon.setImageResource(R.drawable.selector_light)
                DeviceType.curtain -> if (bean.productAttr.openDirection == CurtainOpenDir.hor)
                    icon.setImageResource(R.drawable.switch_curtain) else
                    icon.setImageResource(R.drawable.switch_curtain_ver)
                DeviceType.panel -> icon.setImageResource(R.drawable.switch_panel)
                else -> icon.setImageResource(R.mipmap.ic_unable)
            }
            // The icon's selected state mirrors the loop's on/off value from `getReadOnOff`, so
            // that the selector drawables can show on or off.
            icon.isSelected = item.getReadOnOff()
        }
    }

    private class NoteAdvancedProvider : BaseNodeProvider() {
        override val itemViewType: Int = 6
        override val layoutId: Int = R.layout.item_advance

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.mAdvancedCheckBox, R.drawable.selector_radio)

            val bean = item as AdvanceSceneBean
            helper.getView<ImageView>(R.id.mAdvancedCheckBox).isSelected = bean.check
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, bean.name)
            // Advanced scenes show their name and a short intro line instead of a switch.
            helper.setText(R.id.tvIntro, bean.intro)
        }
    }

    private class NoteThirdDeviceProvider : BaseNodeProvider() {
        override val itemViewType: Int = 7
        override val layoutId: Int = R.layout.item_third_dev

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            helper.setImageResource(R.id.cbThirdDev, R.drawable.selector_radio)

            val bean = item as ThirdDeviceBean
            helper.getView<ImageView>(R.id.cbThirdDev).isSelected = bean.check
            helper.setText(com.calbenor.ble.mghome.R.id.tvName, bean.deviceName)

            // Third-party devices cannot be deleted here, and their `key` is shown in the address
            // field.
            helper.setGone(com.calbenor.ble.mghome.R.id.btnDel, true)
            helper.setText(R.id.tvAddress, bean.key)
        }
    }
}
