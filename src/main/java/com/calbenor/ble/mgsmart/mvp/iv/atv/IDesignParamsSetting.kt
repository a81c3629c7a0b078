package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.design.DesignParamsBean
import io.reactivex.ObservableEmitter

interface IDesignParamsSetting : BaseView {
    /**
     * The view holds this emitter so it can push found scene ids into the presenter's stream;
     * finishFindSceneId ends that search.
     */
    fun setFindSceneEmitter(emitter: ObservableEmitter<List<Int>>)
    fun showDelGroupAndSceneDialog(item: String, type: Int, ids: List<Int>)
    fun onSaveParamsBeanSuccess()
    fun getDesignId(): String
    fun setDesignParamsBean(designParams: DesignParamsBean?)
    fun finishFindSceneId()
    fun getAllGroupList():List<Int>
    fun getNowGroupList():List<Int>
    fun getAllSceneList():List<Int>
    fun getNowSceneList():List<Int>
    fun setAllGroupList(allGroup:List<Int>)
    fun setNowGroupList(nowGroup:List<Int>)
    fun setAllSceneList(allScene:List<Int>)
    fun setNowSceneList(nowScene:List<Int>)
}
