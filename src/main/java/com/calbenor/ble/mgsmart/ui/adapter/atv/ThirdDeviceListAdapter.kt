/*
 * Shows third-party products in one list that mixes section titles and device rows. Each item's
 * type number picks one of two layouts, and convert binds either the title or the device's name
 * and icon.
 */
package com.calbenor.ble.mgsmart.ui.adapter.atv

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.constant.expand.getIconResId
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductListItemBean

/**
 * The adapter starts with no data; items are supplied later through the base adapter.
 */
class ThirdDeviceListAdapter : BaseMultiItemQuickAdapter<ThirdProductListItemBean, BaseViewHolder>(null) {
    init {
        // 1: title row, 2: device row
        addItemType(1, R.layout.item_third_dev_title)
        addItemType(2, R.layout.item_third_dev_list)
    }

    override fun convert(holder: BaseViewHolder, item: ThirdProductListItemBean) {
        // Any type other than 1, including 2, takes the device-row path, so its layout must
        // contain tvName and ivImg.
        when (holder.itemViewType) {
            1 -> convertTitle(holder, item)
            else -> convertContent(holder, item)
        }
    }

    private fun convertTitle(holder: BaseViewHolder, item: ThirdProductListItemBean) {
        holder.setText(R.id.tvTitle, item.title)
    }

    private fun convertContent(holder: BaseViewHolder, item: ThirdProductListItemBean) {
        val data = item.bean
        holder.setText(R.id.tvName, data.devName)
        // The icon resource comes from getIconResId on the item's bean.
        holder.setImageResource(R.id.ivImg, data.getIconResId())
    }
}
