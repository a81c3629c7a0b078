/*
 * Renders view type 1 rows with the item_tcp_normal layout, showing the command name after a fixed
 * "布局1" prefix.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.holder

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data.BaseThirdCommandBean

class NormalHolder : BaseThirdHolder() {

    override val itemViewType: Int = 1
    override val layoutId: Int = R.layout.item_tcp_normal

    override fun convert(helper: BaseViewHolder, item: BaseThirdCommandBean) {
        // The title id comes from another module's R class; that id must exist in this layout.
        helper.setText(com.calbenor.ble.mghome.R.id.tvTitle, "布局1  ${item.name}")
    }

}
