/*
 * View contract for design parameter settings. It keeps four integer id lists, all and current for
 * both groups and scenes, which a caller reads and replaces through paired getters and setters.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.design.DesignParamsBean
import io.reactivex.ObservableEmitter

interface IDesignParamsSetting : BaseView {
    /**
     * Gives the view an RxJava ObservableEmitter through which it can push lists of integer ids.
     */
    fun setFindSceneEmitter(emitter: ObservableEmitter<List<Int>>)
    fun showDelGroupAndSceneDialog(item: String, type: Int, ids: MutableList<Int>)
    fun onSaveParamsBeanSuccess()
    fun getDesignId(): String
    fun setDesignParamsBean(designParams: DesignParamsBean)
    fun finishFindSceneId()
    fun getAllGroupList():List<Int>
    fun getNowGroupList():List<Int>
    fun getAllSceneList():List<Int>
    fun getNowSceneList():List<Int>
    fun setAllGroupList(allGroup:MutableList<Int>)
    fun setNowGroupList(nowGroup:MutableList<Int>)
    fun setAllSceneList(allScene:MutableList<Int>)
    fun setNowSceneList(nowScene:MutableList<Int>)
}
