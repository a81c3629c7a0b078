/*
 * Shows a role's settings as a tree list of section titles, function menu entries, floors and the
 * rooms under each floor. getItemType maps each node class to a view type, and init registers one
 * provider per type, so each row is drawn by the provider whose itemViewType matches. Floors
 * expand and collapse on click. Room rows show a check mark taken from roomIds, but when the
 * role's roleLogo is 1 every room shows as checked and its check mark is disabled.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.FuncMenuBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean

class PMSSettingAdapter(val roleBean: RoleBean) : BaseNodeAdapter() {
    val menuIds: MutableList<Long> = ArrayList()
    /**
     * RoomProvider marks a room as checked when its id is in this list. Changes only show once the
     * affected rows are bound again.
     */
    val roomIds: MutableList<Long> = ArrayList()

    /**
     * These view type numbers must match the values returned by getItemType, or nodes will be
     * drawn by the wrong provider.
     */
    init {
        addNodeProvider(TitleProvider(-1))
        addNodeProvider(FuncMenuProvider(0))
        addNodeProvider(FloorProvider(1))
        addNodeProvider(RoomProvider(2))
    }

    /**
     * Classes are checked in order, and any node that is not a menu, floor or room gets -1, the
     * title type.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return if (node is FuncMenuBean) {
            0
        } else if (node is FloorBean) {
            1
        } else if (node is RoomBean) {
            2
        } else {
            -1
        }
    }

    inner class TitleProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_adapter_title
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val layParams = helper.itemView.layoutParams as RecyclerView.LayoutParams
            val title: String
            // The title at adapter position 0 gets no top margin and the first heading. A title at
            // any other position gets px_40 of spacing and the second heading.
            if (helper.adapterPosition == 0) {
                layParams.topMargin = 0
                title = "功能类型"
            } else {
                layParams.topMargin =
                    context.resources.getDimensionPixelSize(R.dimen.px_40)
                title = "空间类型"
            }
            helper.setText(R.id.tvTitle, title)
            // The edited layout params are set back on the view so the new top margin takes
            // effect.
            helper.itemView.layoutParams = layParams
        }
    }

    inner class FuncMenuProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_function
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val funcBean = item as FuncMenuBean
            helper.setText(R.id.tvName, funcBean.menuName)
            // The check icon is hidden on every menu row.
            helper.setVisible(R.id.ivCheck, false)
            // The icon is picked by menu id, with ids 1 to 6 each having their own icon and any
            // other id falling back to ic_unable.
            when (funcBean.id) {
                1L -> helper.setImageResource(
                    R.id.ivIcon, R.mipmap.ic_space
                )
                2L -> helper.setImageResource(
                    R.id.ivIcon, R.mipmap.ic_dev_manager
                )
                3L -> helper.setImageResource(
                    R.id.ivIcon, R.mipmap.ic_group
                )
                4L -> helper.setImageResource(
                    R.id.ivIcon, R.mipmap.ic_scene
                )
                5L -> helper.setImageResource(
                    R.id.ivIcon, R.mipmap.ic_panel
                )
                6L -> helper.setImageResource(
                    R.id.ivIcon, R.mipmap.ic_ai_lg
                )
                else -> helper.setImageResource(
                    R.id.ivIcon, R.mipmap.ic_unable
                )
            }
        }
    }


    inner class FloorProvider(override val itemViewType: Int) : BaseNodeProvider() {
        override val layoutId = R.layout.item_adapter_floor_icon
        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int,
        ) {
            // Toggles the clicked floor's child rooms at this position. On rebind, the arrow's
            // selected state follows isExpanded.
            super.onClick(helper, view, data, position)
            val adapter = getAdapter()
            getAdapter()?.expandOrCollapse(position)
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val floorBean = item as FloorBean
            helper.setText(R.id.tvFName, floorBean.floorName)
            helper.getView<ImageView>(R.id.ivFExpand).isSelected = floorBean.isExpanded
        }
    }

    inner class RoomProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId = R.layout.item_ble_group2_icon
        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val roomBean = item as RoomBean
            // The hint text and ivEc are hidden on every room row.
            helper.setGone(R.id.tvSHint, true)
            helper.setGone(R.id.ivEc, true)

            helper.setText(R.id.tvSName, roomBean.roomName)
            // For example, with roomIds holding 3 and 7, room 7 shows as checked and room 4 does
            // not. When roleLogo is 1, roomIds is ignored.
            if (roleBean.roleLogo != 1) {
                helper.getView<ImageView>(R.id.mSCheckBox)
                    .isSelected = roomIds.contains(roomBean.id)
            } else {
                helper.getView<ImageView>(R.id.mSCheckBox).isSelected = true
                helper.getView<ImageView>(R.id.mSCheckBox).isEnabled = false
            }
        }
    }
}
