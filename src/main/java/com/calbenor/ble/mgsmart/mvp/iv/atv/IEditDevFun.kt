/*
 * View contract reporting whether an update of the selected function ids succeeded.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface IEditDevFun : BaseView {
    fun updateSuccess(selFun: List<Int>)
    fun updateError()
}
