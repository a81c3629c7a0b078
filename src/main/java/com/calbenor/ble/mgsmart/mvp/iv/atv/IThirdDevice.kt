/*
 * View contract whose single callback receives the loaded ThirdProductListItemBean list.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductListItemBean

interface IThirdDevice : BaseView {
    fun loadTypeListSuccess(list: MutableList<ThirdProductListItemBean>)
}
