/*
 * Feeds a RecyclerView a mixed list of command beans and picks each row's provider from the
 * runtime type of its bean.
 */
package com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data.BaseThirdCommandBean
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data.NormalCommandBean
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.data.ParamsCommandBean
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.holder.NormalHolder
import com.calbenor.ble.mgsmart.ui.atv.setting.thirdproduct.holder.ParamsHolder

class ThirdCommandAdapter : BaseProviderMultiAdapter<BaseThirdCommandBean>() {
    init {
        //初始化provider
        addItemProvider(NormalHolder())
        addItemProvider(ParamsHolder())
    }

    /**
     * The returned number picks the registered provider by item type. A bean that is neither kind
     * falls back to 1, the same as a normal command.
     */
    override fun getItemType(data: List<BaseThirdCommandBean>, position: Int): Int {
        //根据数据类型返回对应的子类布局
        return when (data[position]) {
            is NormalCommandBean -> 1;
            is ParamsCommandBean -> 2
            else -> 1
        }
    }
}
