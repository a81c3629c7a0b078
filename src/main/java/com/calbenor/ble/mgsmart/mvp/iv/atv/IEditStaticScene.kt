/*
 * View contract that receives a result list of StaticSceneBean items in one callback.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.scene.StaticSceneBean

interface IEditStaticScene : BaseView {
    fun onListResult(result: ArrayList<StaticSceneBean>)
}
