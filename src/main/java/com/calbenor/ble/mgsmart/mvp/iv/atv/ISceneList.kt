/*
 * View contract where floors fill the left list and scenes the main list, with update, delete and
 * sort-failure results passed back as callbacks.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean

interface ISceneList:BaseView{
    fun setLeftList(list:List<FloorBean>)
    fun setSceneList(list:List<SceneBean>)
    fun updateSuccess(sceneBean:SceneBean)
    fun sortError()
    fun delSuccess(sceneBean: SceneBean)
}
