/*
 * Renders view type 2 rows with the item_tcp_params layout, showing the command name after a fixed
 * "布局2" prefix.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.holder

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.calbenor.ble.mgsmart.R
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data.BaseThirdCommandBean

class ParamsHolder : BaseThirdHolder() {

    override val itemViewType: Int = 2
    override val layoutId: Int = R.layout.item_tcp_params

    override fun convert(helper: BaseViewHolder, item: BaseThirdCommandBean) {
        // Only the name is shown here; the command's param bytes are not displayed.
        helper.setText(com.calbenor.ble.mghome.R.id.tvTitle, "布局2  ${item.name}")
    }

}
