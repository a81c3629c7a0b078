/*
 * Handles the floor screen's add, list, rename, delete and reorder actions. Each public method
 * sends one RoomModel request, for the current meshId or for a given floor, and passes the
 * callbacks to the IFloor view. Every requestComplete hides progress, and every requestSuccess
 * treats only code 200 as success; any other code shows result.msg. A successful add, rename or
 * delete first calls AppCommUtil for the current meshId and only then notifies the view.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.model.bc.RoomModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IFloor
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

class FloorPresenter : BasePresenter<IFloor>() {

    /**
     * One RoomModel is created with the presenter and reused by every call; nothing else is kept
     * between calls.
     */
    private val roomModel = RoomModel()


    /**
     * Creates floorName in the mesh whose meshId MeshUtil holds when the method is called. Unlike
     * the other methods, this one uses MyRequestBack and does not override requestError.
     */
    fun addFloor(floorName: String) {
        roomModel.createFloor(
            floorName,
            MeshUtil.getInstance().meshId, mView.mContext(),
            object : MyRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在创建楼层...")
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }


                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {

                        // The same two AppCommUtil calls follow every successful add, rename and
                        // delete, and they always run before the view callback.
                        AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
                        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)

                        mView.createFloorSuccess()
                    } else {
                        mView.showToast(result.msg)
                    }
                }
            })
    }


    /**
     * requestBefore is empty, so no progress is shown here, but requestComplete still calls
     * hideProgress.
     */
    fun getFloorList() {
        roomModel.getFloorList(MeshUtil.getInstance().meshId, mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "楼层查询失败")
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        // data is read as a map and its floorList entry as a list. A null data or
                        // a missing floorList gives an empty ArrayList; for example, data {} leads
                        // to setFloorList([]).
                        mView.setFloorList((result.data as Map<*, *>?)?.get("floorList") as List<*>?
                            ?: ArrayList<Any>())
                    } else {
                        mView.showErr(result.msg)
                    }
                }
            })
    }

    /**
     * Renames the floor on the server by floor.id. The FloorBean itself changes only after code
     * 200.
     */
    fun rename(floor: FloorBean, floorName: String) {
        roomModel.updateFloorName(floor.id, floorName,
            mView.mContext(), object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在修改楼层名称")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "修改失败")
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {

                        AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
                        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)

                        // updateFloor receives the same instance, which now carries the new
                        // floorName. On any failure the old name stays in place.
                        floor.floorName = floorName
                        mView.showSuccess("修改成功")
                        mView.updateFloor(floor)
                    } else {
                        mView.showErr(result.msg)
                    }
                }
            })
    }


    /**
     * A floor that still has rooms is refused before any request is made. roomCount 2 shows an
     * error and returns, while roomCount 0 goes on to delFloor.
     */
    fun delFloor(floor: FloorBean) {
        if (floor.roomCount > 0) {
            mView.showErr("请先移除楼层下的所有房间")
            return
        }
        roomModel.delFloor(floor.id, mView.mContext(), object : BaseRequestBack<Any>() {
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在删除楼层...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message ?: "删除失败")
            }

            override fun requestComplete() {
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if (result.code == 200) {
                    AppCommUtil.updateAIEntity(MeshUtil.getInstance().meshId, true)
                    AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().meshId)
                    mView.showSuccess("删除成功")
                    mView.delFloor(floor)
                } else {
                    mView.showErr(result.msg)
                }
            }
        })
    }


    /**
     * Sends the new order of floor relative to replaceItem. A successful move needs no view
     * update; only failures are reported.
     */
    fun dragToSort(floor: FloorBean, replaceItem: FloorBean) {
        roomModel.updateFloorSort(floor, replaceItem, mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    mView.showProgressWithoutBg(" ")
                }

                // Both failure paths, a thrown error and a non-200 code, call sortError after
                // showing the message.
                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "楼层移动失败")
                    mView.sortError()
                }

                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code != 200) {
                        mView.showErr(result.msg)
                        mView.sortError()
                    }
                }
            })
    }


}
