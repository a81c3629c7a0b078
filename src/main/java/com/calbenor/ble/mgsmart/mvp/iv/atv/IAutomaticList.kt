/*
 * View contract for a list of AdvanceSceneBean scenes. It is fed the full list, per-scene run
 * results with an all-success flag, deletions, single-item updates and a sync hint.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean

interface IAutomaticList : BaseView {
    fun onAutomaticList(automaticList: ArrayList<AdvanceSceneBean>)
    fun onAdvancePlayerResult(bean: AdvanceSceneBean, allSuccess: Boolean)
    fun showSyncHint()
    fun onDelSuccess(delData: AdvanceSceneBean)
    fun updateItem(bean: AdvanceSceneBean)
}
