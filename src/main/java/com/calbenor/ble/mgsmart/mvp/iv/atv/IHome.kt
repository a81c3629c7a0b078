/*
 * View contract for the home screen. It is fed floors, a nullable current room, scenes, a new
 * version, tag items, log text, permission changes and AI control results. It is asked for the
 * master name and for all floor data.
 */
package com.calbenor.ble.mgsmart.mvp.iv.atv

import com.calbenor.ble.mgsmart.base.BaseView
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HomeTagBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean

interface IHome : BaseView {
    fun setFloorList(list: List<FloorBean>)
    fun findNewVersion(newVersionInfo: VersionInfoBean)
    fun onRoomChange(currentRoomBean: RoomBean?)
    fun onFullySceneListReceive(sceneList: List<SceneBean>)
    fun setMsg(log: String)
    fun initMasterName(setMasterName: String)
    fun isShowMsgLayout(isShow: Boolean)
    fun getMasterName(): String
    fun initTagRecycler(list: MutableList<HomeTagBean>)
    fun pmsLose()
    fun onPmsChange()
    fun onAiControlResult(msg: String, allSuccess: Boolean)
    fun getAllDataList(): MutableList<FloorBean>
}
