/*
 * View contract around SceneStaticTimeBean: showList takes the full list, showControlList a single
 * entry, and onSaveResult returns a timerShaft string with its SceneCtlStatusBean statuses.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.scene.SceneCtlStatusBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneStaticTimeBean

interface ISceneStaticTime : BaseView {
    fun showList(list: MutableList<SceneStaticTimeBean>)
    fun showControlList(staticTimeBean: SceneStaticTimeBean)
    fun onSaveResult(timerShaft: String, sceneDevStatus: ArrayList<SceneCtlStatusBean>)
}
