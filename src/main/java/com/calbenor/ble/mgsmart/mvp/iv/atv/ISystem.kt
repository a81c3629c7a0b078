/*
 * View contract of three experience callbacks, onEnter, onRest and onOut, each passing whether the
 * call succeeded.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView

interface ISystem : BaseView {
    fun onEnterExperience(isSuccess: Boolean)
    fun onRestExperience(isSuccess: Boolean)
    fun onOutExperience(isSuccess: Boolean)
}
