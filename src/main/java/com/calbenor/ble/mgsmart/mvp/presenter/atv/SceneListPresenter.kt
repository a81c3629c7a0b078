/*
 * Drives the scene list screen through mView, and every request hands its Disposable to
 * addDisposable. getMeshDataInService first shows the locally cached floor tree, if there is one.
 * It then fetches the mesh's floors from the server, flattens devices into their loops, saves the
 * result in MeshLocalStoage and shows it. The scene methods wrap SceneModel calls in
 * BaseRequestBack callbacks: they load a room's scenes, rename or delete a scene, or change the
 * sort order, then report success or an error back to the view.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.SceneModel
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISceneList
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SceneListPresenter : BasePresenter<ISceneList>() {

    private val sceneModel = SceneModel()
    private val deviceModel = DeviceModel()

    fun getMeshDataInService() {
        // A non-empty cache is shown at once, so a successful server load calls setLeftList a
        // second time with fresh data.
        val localData = deviceModel.getAllDataFromLocal()
        if (localData.isNotEmpty()) {
            mView.setLeftList(localData)
        }
        deviceModel.getAllData(MeshUtil.getInstance().meshId)
            .flatMap { resultBean ->
                var floorList = listOf<FloorBean>()
                // The flag separates a missing key from an empty list: a present but empty
                // floorList still gets stored and sent to the view.
                var hasFloorList = false
                // Any code other than 200, or a missing "floorList" entry, emits nothing, so the
                // stored data and the view keep what they already hold.
                if (resultBean.code == 200) {
                    resultBean.data?.run {
                        this["floorList"]?.let {
                            floorList = it
                            hasFloorList = true
                        }
                    }
                }
                if (!hasFloorList) {
                    return@flatMap Observable.empty<List<FloorBean>>()
                }

                // The beans are changed in place, so the lists returned by the server are the same
                // objects that get cached and displayed.
                for (floor in floorList) {
                    val roomList = floor.roomList
                    for (room in roomList) {
                        // Devices that can split their loops are replaced by their loops
                        val roomDevAndGroup = ArrayList<MGDeviceBean>()
                        for (device in room.deviceList) {
                            // Every loop gets a back-reference to its parent, even when the device
                            // is not split. For example, a splittable device with 3 loops becomes
                            // 3 entries, while a non-splittable device with 2 loops stays as 1
                            // entry.
                            device.loopList.forEach {
                                it.device = device
                                if (device.productAttr.canSplitLoop()) {
                                    roomDevAndGroup.add(it)
                                }
                            }

                            if (!device.productAttr.canSplitLoop()) {
                                roomDevAndGroup.add(device)
                            }
                        }
                        // The new list is built separately and the contents are swapped after the
                        // loop, so room.deviceList is never changed while it is being iterated.
                        room.deviceList.run {
                            clear()
                            addAll(roomDevAndGroup)
                        }
                        val groupList = room.groupList
                        for (group in groupList) {
                            val realDevList = arrayListOf<MGDeviceBean>()
                            // Group members are flattened the same way as room devices, so a group
                            // holds loops wherever the room does.
                            for (device in group.deviceList) {
                                device.loopList.forEach { it.device = device }
                                if(device.productAttr.canSplitLoop()){
                                    realDevList.addAll(device.loopList)
                                }else{
                                    realDevList.add(device)
                                }
                            }
                            group.deviceList.run {
                                clear()
                                addAll(realDevList)
                            }
                        }

                        val groupBeans = room.groupList
                        // A list with zero or one group is already in order, so only longer lists
                        // are sorted by sortIndex.
                        if (groupBeans.size > 1) {
                            groupBeans.sortBy { it.sortIndex }
                        }

                    }

                }

                // The cache is written on the worker thread before the list is emitted, so it is
                // updated before the view receives the data.
                MeshLocalStoage.getInstance().serviceData = floorList

                Observable.just(floorList)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<FloorBean>> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: List<FloorBean>) {
                    mView.setLeftList(t)
                }

                // Failures are dropped silently, so the view keeps any cached list it already
                // showed.
                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }
            })
    }


    /**
     * The same instance is refilled on every load and passed to setSceneList, so the view always
     * holds this one list.
     */
    private val mSceneList = arrayListOf<SceneBean>()
    fun getSceneList(room: RoomBean?) {
        sceneModel.getSceneList(room, mView.mContext(), object : BaseRequestBack<Any?>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "数据获取失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any?>) {
                if (result.code == 200) {
                    // as? checks only that data is a Map, not the element types. Data that is not
                    // a map leaves the list and view unchanged, and no error is shown.
                    val map = result.data as? Map<String, List<SceneBean>>
                    if (map != null) {
                        mSceneList.clear()
                        // A response without a "sceneList" key clears the list and shows it empty.
                        mSceneList.addAll(map["sceneList"] ?: arrayListOf())
                        mView.setSceneList(mSceneList)
                    }
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }


    fun updateSceneName(scene: SceneBean, name: String) {
        sceneModel.updateSceneName(scene.id, name, mView.mContext(), object : BaseRequestBack<Any?>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在修改名称...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "修改失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any?>) {
                if (result.code == 200) {
                    // Once the server confirms the rename, the current mesh is marked as updated
                    // and its change time is saved. Then the passed scene is renamed in place
                    // before the view is told.
                    AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
                    AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
                    scene.sceneName = name
                    mView.updateSuccess(scene)
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }

    fun delScene(scene: SceneBean) {
        sceneModel.delScene(scene.id, mView.mContext(), object : BaseRequestBack<Any?>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在删除情景...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "删除失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any?>) {
                if (result.code == 200) {
                    // The server deletes by scene.id, but the mesh deletion uses scene.sceneId.
                    // The mesh call runs only after the server reports code 200.
                    MeshUtil.getInstance().delScene(scene.sceneId, 0)
                    mView.delSuccess(scene)
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }


    /**
     * A successful reorder triggers no view callback. Only a thrown error or a non-200 code calls
     * sortError, each time after showErr, so the view can undo the drag.
     */
    fun dragToSort(scene: SceneBean, replaceItem: SceneBean) {
        sceneModel.updateSceneSort(scene, replaceItem, mView.mContext(), object : BaseRequestBack<Any?>() {
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgressWithoutBg(" ")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "楼层移动失败")
                mView.sortError()
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any?>) {
                // Any code other than 200 counts as a failed sort, even if the request itself
                // completed.
                if (result.code != 200) {
                    mView.showErr(result.msg)
                    mView.sortError()
                }
            }
        })
    }

}
