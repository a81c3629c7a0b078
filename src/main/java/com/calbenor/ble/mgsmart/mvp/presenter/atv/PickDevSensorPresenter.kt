/*
 * Loads the current mesh's floor, room and device tree for a device picker and reshapes each
 * room's device list before showing it, and separately loads the advanced scene list. getDataList
 * fetches the tree, parseData rewrites each room's list in place, the result replaces the contents
 * of dataList, and changeShowList hands dataList to the view. getAdvancedList keeps its result in
 * mAdvanceList and reuses it on later calls. Both requests read the mesh id from MeshUtil and the
 * context from the attached view, so a view must be attached before either is called.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.automatic.AdvanceSceneBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.AdvanceSceneModel
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.atv.IPickDevSensor
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

class PickDevSensorPresenter : BasePresenter<IPickDevSensor>(){
    private var refreshDisposable: Disposable? = null

    private val deviceModel = DeviceModel()

    private val dataList = mutableListOf<FloorBean>()

    private val advanceSceneModel = AdvanceSceneModel()
    private val mAdvanceList = mutableListOf<AdvanceSceneBean>()


    /**
     * Works in place: each floor is collapsed, and each room's device list is rebuilt. Every loop
     * gets a back reference to its parent device. Loops become entries of their own only when the
     * parent is in unit mode. The parent stays in the list unless its device type is panel.
     */
    private fun parseData(resultList : List<FloorBean>) {
        for (floorBean in resultList) {
            floorBean.isExpanded = false
            for (roomBean in floorBean.roomList) {
                val deviceList = mutableListOf<MGDeviceBean>()
                for (mgDevice in roomBean.deviceList) {
                    for (loopBean in mgDevice.loopList) {
                        loopBean.device = mgDevice
                        if (mgDevice.isUnitMode) {
                            deviceList.add(loopBean)
                        }
                    }
                    if (mgDevice.productAttr.deviceType != DeviceType.panel) {
                        deviceList.add(mgDevice)
                    }
                }
                // The new list is collected separately while the old one is iterated, so the room
                // list is cleared only after the loop and then refilled.
                roomBean.deviceList.clear()
                // false sorts before true, so entries with a non-null deviceBean come first.
                // sortWith is stable, so each group keeps its order: [A(null), B(set), C(null)]
                // becomes [B, A, C].
                deviceList.sortWith { o1, o2 ->
                    (o1.deviceBean == null).compareTo(o2.deviceBean == null)
                }
                roomBean.deviceList.addAll(deviceList)
            }
        }
    }

    fun getDataList() {
        deviceModel.getMeshData(MeshUtil.instance.meshId, false, mView.mContext(),object : MyRequestBack<Any?>(){
            override fun requestSuccess(result: ResultBean<Any?>) {
                mView.hideProgress()
                @Suppress("UNCHECKED_CAST")
                val rsData = result.data as MutableList<FloorBean>? ?: mutableListOf()

                parseData(rsData)
                // The list is replaced rather than appended to, so repeated calls do not duplicate
                // floors.
                dataList.clear()
                dataList.addAll(rsData)
                changeShowList()
            }

            override fun requestError(throwable: Throwable) {
                super.requestError(throwable)
                NetErrorUtils.showError(throwable)
            }
        })
    }

    fun changeShowList() {
        mView.setDataList(dataList)
    }

    fun getAdvancedList() {
        // Fetches only while the cache is empty. A successful but empty result leaves the cache
        // empty, so the next call requests the list again.
        if (mAdvanceList.isEmpty()) {
            advanceSceneModel.getAdvanceSceneList(MeshUtil.instance.meshId, mView.mContext(), object : MyRequestBack<Any?>() {
                // Progress is hidden here rather than in requestSuccess, so a non-200 result still
                // clears it.
                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }

                //获取数据完成
                @Suppress("UNCHECKED_CAST")
                override fun requestSuccess(result: ResultBean<Any?>) {
                    // The cache and the view are updated only when the code is 200 and the map has
                    // an "asList" key. Otherwise the view is not called back.
                    if (result.code == 200) {
                        val dataMap = result.data as Map<*, *>?
                        if (dataMap != null && dataMap.containsKey("asList")) {
                            val alList = mutableListOf<AdvanceSceneBean>()
                            alList.addAll(dataMap["asList"] as MutableList<AdvanceSceneBean>?
                                    ?: mutableListOf())
                            mAdvanceList.clear()
                            mAdvanceList.addAll(alList)
                            mView.setAdvancedList(mAdvanceList)
                        }
                    }
                }
            })
        }else{
            mView.setAdvancedList(mAdvanceList)
        }
    }

}
