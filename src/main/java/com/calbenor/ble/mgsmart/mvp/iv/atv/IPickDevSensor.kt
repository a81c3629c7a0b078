/*
 * View contract fed two lists, AdvanceSceneBean scenes and FloorBean floors.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean

interface IPickDevSensor : BaseView {
    fun setAdvancedList(list: List<AdvanceSceneBean>)
    fun setDataList(list: List<FloorBean>)
}
