/*
 * View contract with only two success callbacks, one for clearing and one for saving.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface ISensorMoreSet : BaseView {
    fun onClearSuccess()
    fun onSaveSuccess()
}
