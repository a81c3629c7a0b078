/*
 * View contract for one scene: the presenter reads the scene through getSceneBean and pushes back
 * floors, node lists and titles tagged with a level, the loaded scene, save success, or the id of
 * a scene whose save failed.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean

interface ISceneDetail : BaseView {
    fun setFloorList(list:List<FloorBean>)
    fun showList(list: MutableList<BaseNode>,level:Int)
    fun saveSuccess()
    /**
     * Null while a new scene is being added.
     */
    fun getSceneBean():SceneBean?
    fun onSaveErrorList(sceneId:Int)
    fun showList2Title(title:String,level: Int)
    fun setSceneData(sceneBean:SceneBean)
}
