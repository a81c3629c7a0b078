/*
 * Shows a grid of setting menu entries built from PmsBean nodes, each drawn with the item_setting
 * layout. getItemType picks the provider for each row: type 3 whenever APPUtils.isHDVersions is
 * set; otherwise type 0, or type 1 for the last item of an odd-length list. The init block
 * registers type 1 as full span so that it fills the row. Both providers map menuId to an icon
 * (the non-HD one also sets a label), then set margins by position parity so the two columns of a
 * row get a gap between them. Binding requires the RecyclerView to use a GridLayoutManager.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.entity.app.PmsBean
import com.calbenor.ble.mgsmart.utils.APPUtils

class SettingAdapter : BaseNodeAdapter() {

    /**
     * Serves both type 0 and type 1; the binding is the same, and the full-span width of type 1
     * comes only from how it is registered in init.
     */
    private class NoteProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_setting

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            // The cast assumes every node is a PmsBean. Any menuId not listed, including 0, falls
            // to else and looks the same as menuId 1; menuId 7 also reuses that icon.
            when ((item as PmsBean).menuId) {
                1L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "空间设计")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_space)
                }
                2L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "新增设备")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_dev_manager)
                }
                3L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "群组管理")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_group)
                }
                4L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "情景模式")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_scene)
                }
                5L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "面板设置")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_panel)
                }
                8L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "感应器配置")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_safety)
                }
                9L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "网关设置")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_gateway)
                }
                7L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "系统恢复")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_space)
                }
                6L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "自动化设置")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_automatic_setting)
                }
                10L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "生活")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_main_life)
                }
                11L -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "舒适管理")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_main_comfort)
                }
                else -> {
                    helper.setText(com.calbenor.ble.mghome.R.id.tvName, "空间设计")
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_space)
                }
            }
            val view = helper.getView<LinearLayout>(R.id.itemFloorRoom)
            // This cast throws ClassCastException unless the list is laid out by a
            // GridLayoutManager.
            val params = view.layoutParams as GridLayoutManager.LayoutParams
            // Even positions are treated as the left column and odd positions as the right, so a
            // pair such as 0 and 1 ends up px_3 + px_3 apart. An odd-count full-span last item at
            // position 4 still takes the even branch and keeps a right margin. NO_POSITION (-1)
            // gives -1 % 2 = -1 and lands in the right-column branch.
            if (helper.adapterPosition % 2 == 0) {
                params.leftMargin = 0
                params.rightMargin = view.context.resources.getDimensionPixelOffset(R.dimen.px_3)
                params.bottomMargin = view.context.resources.getDimensionPixelOffset(R.dimen.px_6)
            } else {
                params.leftMargin = view.context.resources.getDimensionPixelOffset(R.dimen.px_3)
                params.rightMargin = 0
                params.bottomMargin = view.context.resources.getDimensionPixelOffset(R.dimen.px_6)
            }
            // All three margins are set in both branches because recycled holders carry the
            // previous row's values. Writing the params back makes the view lay out again with
            // them.
            view.layoutParams = params
        }
    }

    /**
     * Used for every row in the HD build. It only swaps the icon, so the label stays as the layout
     * defines it. menuIds 9, 10 and 11 fall to else here, and 5, 6 and 8 share one icon.
     */
    private class NoteHDProvider(override val itemViewType: Int) : BaseNodeProvider() {

        override val layoutId: Int = R.layout.item_setting

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            when ((item as PmsBean).menuId) {
                1L -> {
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.drawable.set_icon_space)
                }
                2L -> {
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.drawable.set_icon_dev_m)
                }
                3L -> {
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.drawable.set_icon_group)
                }
                4L -> {
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.drawable.set_icon_scene)
                }
                5L -> {
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.drawable.set_icon_panel)
                }
                8L -> {
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.drawable.set_icon_panel)
                }
                7L -> {
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_space)
                }
                6L -> {
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.drawable.set_icon_panel)
                }
                else -> {
                    helper.setImageResource(com.calbenor.ble.mghome.R.id.imgIcon, R.mipmap.ic_space)
                }
            }
            val view = helper.getView<LinearLayout>(R.id.itemFloorRoom)
            val params = view.layoutParams as GridLayoutManager.LayoutParams
            // Same parity margin rule as the non-HD provider, so the HD grid keeps the same column
            // gap.
            if (helper.adapterPosition % 2 == 0) {
                params.leftMargin = 0
                params.rightMargin = view.context.resources.getDimensionPixelOffset(R.dimen.px_3)
                params.bottomMargin = view.context.resources.getDimensionPixelOffset(R.dimen.px_6)
            } else {
                params.leftMargin = view.context.resources.getDimensionPixelOffset(R.dimen.px_3)
                params.rightMargin = 0
                params.bottomMargin = view.context.resources.getDimensionPixelOffset(R.dimen.px_6)
            }
            view.layoutParams = params
        }
    }

    /**
     * Each type that getItemType can return needs a provider here. Types 0 and 3 take one cell,
     * while type 1 is full span so that a lone last item fills its row.
     */
    init {
        addNodeProvider(NoteHDProvider(3))
        addNodeProvider(NoteProvider(0))
        addFullSpanNodeProvider(NoteProvider(1))
    }

    /**
     * Example without HD: with 5 items, positions 0–3 get type 0 and position 4 gets type 1; with
     * 4 items every position gets type 0. The HD flag overrides this and returns 3 for all
     * positions.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return if (APPUtils.isHDVersions) {
            3
        } else {
            // an odd last item spans the whole row
            if (data.size % 2 != 0 && position + 1 == data.size) {
                1
            } else {
                0
            }
        }

    }
}
