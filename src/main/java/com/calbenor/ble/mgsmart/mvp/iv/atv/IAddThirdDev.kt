/*
 * View contract with two success callbacks: one when info is initialised and one when a save is
 * done.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface IAddThirdDev : BaseView {
    fun initThirdDevInfoSuccess()

    fun onSaveSuccess()
}
