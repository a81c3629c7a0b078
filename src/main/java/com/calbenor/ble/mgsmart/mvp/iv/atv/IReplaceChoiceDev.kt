/*
 * View contract with one callback that delivers a list of FloorBean floors.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean

interface IReplaceChoiceDev : BaseView {
    fun onDataReceiver(list: List<FloorBean>)
}
