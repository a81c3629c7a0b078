/*
 * Binds a mixed list of home-screen nodes (room headers, devices and groups, third-party gateway
 * devices, automation actions, placeholders and an add-entry footer) to row layouts. getItemType
 * picks a view type number from each node's class. The inner provider registered under that number
 * in init inflates its layout and fills it in convert. The public flags on the adapter are shared
 * state that the device and action providers read at bind time, so changing them only affects rows
 * bound afterwards unless the list is refreshed. Recycled holders keep the previous item's view
 * state, which is why visibility and colors are set in both branches of each condition.
 */
package com.calbenor.ble.mgsmart.ui.adapter.fgm

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.expand.getIconResId
import com.calbenor.ble.mgsmart.constant.expand.showTransitionTimer
import com.calbenor.ble.mgsmart.entity.adapter.AddNoteBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceActionBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.color
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.statusText
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.ui.custom.DeviceSwitch
import com.calbenor.ble.mgsmart.ui.custom.GradientTextView
import com.calbenor.ble.mgsmart.utils.AccountUtils
import com.calbenor.ble.mgsmart.utils.MyBaseNodeAdapter
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil

class HomeDevAdapter : MyBaseNodeAdapter() {

    /**
     * Read at bind time by NoteDevProvider and NoteActionDevProvider. With 1, selection is shown
     * on the ivCheck image, with a fixed ic_item_bg background and no gradient text. With any
     * other value, rlLayout itself is selected and gets the selector_bg_scene_dev background, and
     * gradient text follows the check state.
     */
    var checkStyle: Int = 0 //选择样式 1 为有checkBox 其他为背景有选中样式
    /**
     * This and needDelBtn hide their views through setGone(!flag) in every device and action
     * provider, including the branch of NoteActionThirdProvider that has no device.
     */
    var needCheckBox = false //是否需要展示checkbox
    var needDelBtn = false // 是否需要展示删除按钮
    var iconClickAble = false //图标是否可以点击
    var iconLongClickAble = false //图标是否可以长按点击
    /**
     * Affects only MGDeviceBean rows; group rows decide their error icon from status alone.
     */
    var needErrorIcon = false //是否需要显示错误图标
    /**
     * Handed to DeviceSwitch.curtainGroupImgRes for GroupBean rows only; rows for single devices
     * leave that switch property as it was.
     */
    var imgResource = R.drawable.switch_curtain //窗帘图片


    /**
     * The numbers passed here must match the values getItemType returns. The room provider is
     * registered as full-span so a room header takes a whole row rather than one cell.
     */
    init {
        addFullSpanNodeProvider(NoteRoomProvider(1))
        addNodeProvider(NoteDevProvider(0))
        addNodeProvider(NotePlaceholderProvider(2))
        addNodeProvider(NoteLastProvider(3))
        addNodeProvider(NoteThirdDevProvider(4))
        addNodeProvider(NoteActionThirdProvider(5))
        addNodeProvider(NoteActionDevProvider(6))
    }


    /**
     * Types are chosen by class in this order, and the first match wins. An AdvanceActionBean
     * whose type is "third" returns 5 before the general AdvanceActionBean check can return 6;
     * swapping the two checks would send every action to 6. A node that matches none of the
     * checks, such as a device or group bean, stays at 0 and goes to NoteDevProvider, which casts
     * it to IControl.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val note = data[position]
        var res = 0
        if (note is RoomBean) {
            res = 1
        } else if (note is PlaceholderNode) {
            res = 2
        } else if (note is AddNoteBean) {
            res = 3
        } else if (note is ThirdDeviceBean) {
            res = 4
        } else if (note is AdvanceActionBean && note.type == "third") {
            res = 5
        } else if (note is AdvanceActionBean) {
            res = 6
        }
        return res
    }

    private inner class NoteRoomProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_home_room

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val roomBean = item as RoomBean
            helper.setText(R.id.tvRoomName, roomBean.roomName)

            /*
             * 房间背景
             */
            helper.setBackgroundColor(R.id.llLayout, roomBean.homeItemBgColor)

            // The divider above the room name is hidden only for the row at adapter position 0, so
            // the list does not open with a line.
            if (helper.adapterPosition == 0) {
                helper.setGone(R.id.line, true)
            } else {
                helper.setGone(R.id.line, false)
            }
        }

        /**
         * Overrides the provider's click hook with no action; this holds for every provider in
         * this adapter that declares onClick.
         */
        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
        }

    }

    /**
     * Binds a device or group. The layout is shared with NoteActionDevProvider, so
     * tvTransitionTime, which that provider shows, is hidden again here.
     */
    private inner class NoteDevProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_home_dev

        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, item: BaseNode) {
            //删除按钮展示与否
            holder.setGone(R.id.btnDel, !needDelBtn)
            //checkbox 展示与否
            holder.setGone(R.id.ivCheck, !needCheckBox)
            // Every node that reaches view type 0 must implement IControl for this cast to
            // succeed.
            val control = item as IControl
            //离线样式
            if (control.isOffline()) {
                holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
                holder.setTextColor(R.id.tvInfo, ContextCompat.getColor(context, R.color.txtGray))
            } else {
                holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.white))
                holder.setTextColor(R.id.tvInfo, ContextCompat.getColor(context, R.color.white))
            }
            //设备的开关状态
            holder.setText(R.id.tvInfo, control.statusText())
            //勾选样式
            val check = item.check

            if (checkStyle == 1) {
                holder.getView<ImageView>(R.id.ivCheck).isSelected = check
                holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
                holder.getView<GradientTextView>(R.id.tvInfo).setNeedGradient(false)
                holder.getView<RelativeLayout>(R.id.rlLayout)
                    .setBackgroundResource(R.mipmap.ic_item_bg)
            } else {
                holder.getView<View>(R.id.rlLayout).isSelected = check
                holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(check)
                holder.getView<GradientTextView>(R.id.tvInfo).setNeedGradient(check)
                holder.getView<RelativeLayout>(R.id.rlLayout)
                    .setBackgroundResource(R.drawable.selector_bg_scene_dev)
            }
            //过渡时间
            holder.setGone(R.id.tvTransitionTime, true)
            //设置开关控制
            val switchDevice = holder.getView<DeviceSwitch>(R.id.ivSwitch)

            switchDevice.setDeviceCustomClick(control)

            //如果是组
            if (item is GroupBean) {

                //窗帘平开和推拉
                switchDevice.curtainGroupImgRes = imgResource
            }
            //设备的名字
            holder.setText(R.id.tvName,control.showName())
            //灯的颜色
            if (control.hasFunction(5)) {
                // The color swatch appears only when hasFunction(5) is true, filled from
                // control.color(). A GroupBean row hides it again further down, whatever this
                // check decided.
                holder.setGone(R.id.cvColor, false)
                holder.getView<CardView>(R.id.cvColor).setCardBackgroundColor(control.color())
            } else {
                holder.setGone(R.id.cvColor, true)
            }
            /*
             * 显示错误图标
             */
            if (item is MGDeviceBean) {
                // The error icon shows only when needErrorIcon is true and isGroupIdsSame is
                // false; either condition alone hides it. The row background is set from
                // homeItemBgColor here and in the GroupBean branch, but other IControl types leave
                // llLayout's background as it was.
                holder.setGone(R.id.ivError, item.isGroupIdsSame || !needErrorIcon)
                holder.setBackgroundColor(R.id.llLayout, item.homeItemBgColor)

            } else if (item is GroupBean) {
                
                // A group shows the error icon only when its status equals 2, regardless of
                // needErrorIcon.
                holder.setGone(R.id.ivError, item.status != 2)
                holder.setBackgroundColor(R.id.llLayout, item.homeItemBgColor)

                holder.setGone(R.id.cvColor, true)
            } else {
                holder.setGone(R.id.ivError, true)
            }
        }

        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
        }

    }

    private inner class NoteThirdDevProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_home_third

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val thirdDev = item as ThirdDeviceBean
            when (GatewayUtil.INSTANCE.isConnect(thirdDev)) {
                true -> {
                    helper.setTextColor(
                        R.id.tvName,
                        ContextCompat.getColor(context, R.color.white)
                    )
                    helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
                }
                else -> {
                    helper.setTextColor(
                        R.id.tvName,
                        ContextCompat.getColor(context, R.color.txtGray)
                    )
                    helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
                }
            }
            val product = thirdDev.product
            helper.setImageResource(R.id.ivIcon,getIconResId(product))
            //删除按钮展示与否
            helper.setGone(R.id.btnDel, !needDelBtn)
            //checkbox 展示与否
            helper.setGone(R.id.ivCheck, !needCheckBox)
            //设备名称
            helper.setText(R.id.tvName, thirdDev.deviceName)
            //当前item的勾选状态
            val check = thirdDev.check
            helper.getView<View>(R.id.rlLayout).isSelected = check
        }
    }

    /**
     * Binds an action whose type is "third" with the same layout as NoteThirdDevProvider. It takes
     * the name, icon and connection styling from the attached device, but the check state from the
     * action itself.
     */
    private inner class NoteActionThirdProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId = R.layout.item_note_home_third

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val actionAdvance = item as AdvanceActionBean
            // With no attached third-party device the row is cleared to a blank, gray entry and
            // returns early.
            val itemDev = actionAdvance.thirdDeviceBean
            if (itemDev == null) {
                helper.setText(R.id.tvName, "")
                helper.setImageDrawable(R.id.ivIcon, null)
                helper.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
                helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
                helper.setGone(R.id.btnDel, !needDelBtn)
                helper.setGone(R.id.ivCheck, !needCheckBox)
                helper.getView<View>(R.id.rlLayout).isSelected = actionAdvance.check
                return
            }
            when (GatewayUtil.INSTANCE.isConnect(itemDev)) {
                true -> {
                    helper.setTextColor(
                        R.id.tvName,
                        ContextCompat.getColor(context, R.color.white)
                    )
                    helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(true)
                }
                else -> {
                    helper.setTextColor(
                        R.id.tvName,
                        ContextCompat.getColor(context, R.color.txtGray)
                    )
                    helper.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
                }
            }
            val product = itemDev.product
            helper.setImageResource(R.id.ivIcon,getIconResId(product))
            //删除按钮展示与否
            helper.setGone(R.id.btnDel, !needDelBtn)
            //checkbox 展示与否
            helper.setGone(R.id.ivCheck, !needCheckBox)
            //设备名称
            helper.setText(R.id.tvName, itemDev.deviceName)
            //当前item的勾选状态
            val check = actionAdvance.check
            helper.getView<View>(R.id.rlLayout).isSelected = check
        }
    }

    /**
     * Binds an action that is not of type "third" to the device row layout. Unlike
     * NoteDevProvider, it shows the transition time, accepts a null control, and reads its status
     * text and name from the action rather than the device.
     */
    private inner class NoteActionDevProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_home_dev

        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, note: BaseNode) {
            val item = note as AdvanceActionBean
            //删除按钮展示与否
            holder.setGone(R.id.btnDel, !needDelBtn)

            //checkbox 展示与否
            holder.setGone(R.id.ivCheck, !needCheckBox)

            //离线样式
            val control = item.control
            // A null control gets the online styling, with white text, because only a present and
            // offline control turns the text gray.
            if (control != null && control.isOffline()) {
                holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.txtGray))
                holder.setTextColor(R.id.tvInfo, ContextCompat.getColor(context, R.color.txtGray))
            } else {
                holder.setTextColor(R.id.tvName, ContextCompat.getColor(context, R.color.white))
                holder.setTextColor(R.id.tvInfo, ContextCompat.getColor(context, R.color.white))
            }

            //设备的开关状态,或者rgb 等动作状态
            holder.setText(R.id.tvInfo, item.getStateText())
            //勾选样式
            val check = item.check

            if (checkStyle == 1) {
                holder.getView<ImageView>(R.id.ivCheck).isSelected = check
                holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(false)
                holder.getView<GradientTextView>(R.id.tvInfo).setNeedGradient(false)
                holder.getView<RelativeLayout>(R.id.rlLayout)
                    .setBackgroundResource(R.mipmap.ic_item_bg)
            } else {
                holder.getView<View>(R.id.rlLayout).isSelected = check
                holder.getView<GradientTextView>(R.id.tvName).setNeedGradient(check)
                holder.getView<GradientTextView>(R.id.tvInfo).setNeedGradient(check)
                holder.getView<RelativeLayout>(R.id.rlLayout)
                    .setBackgroundResource(R.drawable.selector_bg_scene_dev)
            }
            //过渡时间
            holder.setGone(R.id.tvTransitionTime, false)
            holder.setText(R.id.tvTransitionTime, item.transitionTime.showTransitionTimer())

            //设置开关控制
            val switchDevice = holder.getView<DeviceSwitch>(R.id.ivSwitch)
            // With a null control the switch is hidden and setDeviceCustomClick is not called.
            holder.setGone(R.id.ivSwitch, item.control == null)
            item.control?.let {
                switchDevice.setDeviceCustomClick(it)
            }

            //设备的名字
            holder.setText(R.id.tvName, item.showName())
            //灯的颜色
            if (item.action == "hsl") {
                // Only an "hsl" action shows the swatch, colored from actionColor instead of from
                // the device.
                holder.setGone(R.id.cvColor, false)
                val deviceColor = item.actionColor
                // Developer accounts also see the color's RGB components in tvRGB, and a log line
                // with hue and saturation is written. For example, an actionColor of 0xFFFF8000
                // gives red 255, green 128 and blue 0, shown as "255,128,0".
                if (AccountUtils.instance.isDeveloper()) {
                    holder.setGone(R.id.tvRGB, false)
                    LogUtils.e(
                        "color=$deviceColor RGB=${Color.red(deviceColor)}, ${
                            Color.green(
                                deviceColor
                            )
                        } ,${Color.blue(deviceColor)} device=${item.control?.showName()}   hue=${item.actionHue} sat=${item.actionSat}"
                    )
                    holder.setText(
                        R.id.tvRGB, String.format(
                            "%s,%s,%s",
                            Color.red(deviceColor),
                            Color.green(deviceColor),
                            Color.blue(deviceColor)
                        )
                    )
                }
                holder.getView<CardView>(R.id.cvColor).setCardBackgroundColor(deviceColor)
            } else {
                // Actions other than "hsl" hide both the swatch and the RGB text, so a recycled
                // row does not keep the color of a previous action.
                holder.setGone(R.id.cvColor, true)
                holder.setGone(R.id.tvRGB, true)
            }
            /*
             * 隐藏错误图标
             */
            holder.setGone(R.id.ivError, true)
        }

        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
        }

    }

    /**
     * Draws an empty slot that carries only the placeholder's homeItemBgColor as background.
     */
    private inner class NotePlaceholderProvider(override val itemViewType: Int) :
        BaseNodeProvider() {
        override val layoutId = R.layout.item_note_place_holder

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val placeholderNode = item as PlaceholderNode
            /*
             *背景色
             */
            helper.setBackgroundColor(R.id.llLayout, placeholderNode.homeItemBgColor)
        }

        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
        }


    }


    /**
     * Footer row that shows the AddNoteBean's name on its homeItemBgColor. Here the color goes on
     * rlLayout, while the room, placeholder and device providers color llLayout.
     */
    private inner class NoteLastProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_note_footer_add

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val addNoteBean = item as AddNoteBean
            helper.setText(R.id.tvName, addNoteBean.name)
            helper.setBackgroundColor(R.id.rlLayout, addNoteBean.homeItemBgColor)
        }

        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
        }

    }

}
