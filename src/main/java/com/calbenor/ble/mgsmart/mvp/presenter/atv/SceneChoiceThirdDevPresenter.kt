/*
 * Lets the user pick third-party devices for a scene. getData loads the mesh's floors, ticks each
 * room device whose id is in the preselected ids and shows the floors as the left list.
 * getLiftDevList shows one room's devices, and save returns every device whose id is selected.
 * mFloorList, filled by getData, is what the other two methods read.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.model.bc.ThirdDevMode
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneChoiceThirdDev
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.Disposable

class SceneChoiceThirdDevPresenter :BasePresenter<ISceneChoiceThirdDev>(){

    private val thirdDevModel = ThirdDevMode()

    private var mFloorList:MutableList<FloorBean> = mutableListOf()

    /**
     * Request errors are ignored, and progress is hidden in requestComplete.
     */
    fun getData(selList: List<Long>){
        thirdDevModel.getLifeDevList(MeshUtil.instance.getMeshId(),mView.mContext(),object : BaseRequestBack<Map<String,Any?>>(){
            override fun requestBefore(d: Disposable) {

            }

            override fun requestError(throwable: Throwable) {

            }

            override fun requestSuccess(result: ResultBean<Map<String, Any?>>) {
                if(result.code == 200){
                    val resultMap = result.data?:return
                    mFloorList.clear()
                    mFloorList.addAll(resultMap["floorList"] as List<FloorBean>)
                    // The check flags are set on the device beans held in mFloorList, so rooms
                    // shown later through getLiftDevList appear already ticked.
                    mFloorList.map {
                        it.roomList
                    }.forEach {
                        it.map { roomBean -> roomBean.thirdDeviceList }.forEach { thirdDeviceBeans ->
                            thirdDeviceBeans?.forEach { t -> t.check = selList.any { it == t.id } }
                        }
                    }
                    val floorList = mutableListOf<BaseNode>()
                    floorList.addAll(mFloorList)
                    mView.setLeftList(floorList)
                }
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

        })
    }

    fun getLiftDevList(note: BaseNode?) {
        if(note is RoomBean){
            // Finds the floor that contains the room id, then the room itself. The method returns
            // quietly if no floor has it, and a null thirdDeviceList is shown as an empty list.
            val roomBean = mFloorList.find { it.roomList.any { rb -> rb.id == note.id }  }?.roomList?.find { it.id == note.id } ?: return
            mView.setDevList(roomBean.thirdDeviceList?: mutableListOf())
        }
    }

    /**
     * Gathers devices from every room whose id is in selMap. If none match, a toast is shown and
     * onSaveSuccess is not called.
     */
    fun save(selMap: List<Long>) {
        val selList = mFloorList.flatMap {
            it.roomList
        }.flatMap {
            it.thirdDeviceList?: mutableListOf()
        }.filter { thirdDeviceBean ->
            selMap.any { it == thirdDeviceBean.id }
        }.toCollection(ArrayList())
        if(selList.isEmpty()){
            mView.showToast("请先选择设备")
            return
        }
        mView.onSaveSuccess(selList)
    }

}
