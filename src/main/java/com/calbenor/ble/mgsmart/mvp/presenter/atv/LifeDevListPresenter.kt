/*
 * Loads the current mesh's life-device list from the server and keeps three cached views of it:
 * all devices, devices with no room, and floors with their rooms and devices. It builds the
 * left-hand node list for the view. getLiftDevList answers a selection only from these caches, so
 * it shows empty lists until getData has succeeded. delDevice and moveRoom both call getData again
 * after a 200 result, so the caches and the gateway are refreshed; only delDevice asks for the
 * gateway sync.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.adapter.NoteAllBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.ThirdDevMode
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ILifeDevList
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import io.reactivex.disposables.Disposable

class LifeDevListPresenter : BasePresenter<ILifeDevList>() {

    private val thirdDevModel = ThirdDevMode()
    private val deviceModel = DeviceModel()

    /**
     * The two summary nodes are kept as fields so getLiftDevList can match a tapped node against
     * them. Their count is rewritten on every load.
     */
    private var mNoteAll = NoteAllBean("全部")
    private var mNoteNoRoom = NoteAllBean("未分配房间")

    //房间下的所有设备
    private var mAllDeviceList: MutableList<ThirdDeviceBean> = arrayListOf()

    //未分配房间的设备 （同时会是上面的一部分）
    private var mNoRoomDeviceList: MutableList<ThirdDeviceBean> = arrayListOf()

    //楼层数据包含（房间，房间下的设备）
    private var mFloorList: MutableList<FloorBean> = arrayListOf()

    fun getData(syncDevToGateway:Boolean) {
        thirdDevModel.getLifeDevList(
            MeshUtil.getInstance().meshId,
            mView.mContext(),
            object : BaseRequestBack<Map<String, Any>>() {
                // getData never shows progress itself; this hides whatever a caller such as
                // moveRoom showed, once the load completes.
                override fun requestComplete() {
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                    if (result.code == 200) {
                        val data = result.data
                        if (data != null) {
                            // Each cached list is cleared and refilled rather than replaced, so
                            // the list objects already passed to setDevList stay the same
                            // instances and now hold the new contents.
                            mFloorList.clear()
                            // The casts are unchecked. If a key is missing from the map, the cast
                            // fails and throws inside this callback, and the view is not updated.
                            mFloorList.addAll(data["floorList"] as List<FloorBean>)
                            mNoRoomDeviceList.clear()
                            mNoRoomDeviceList.addAll(data["noRoomDeviceList"] as MutableList<ThirdDeviceBean>)
                            mAllDeviceList.clear()
                            mAllDeviceList.addAll(data["allDeviceList"] as List<ThirdDeviceBean>)

                            // The left list is ordered as the "all" node, then the "no room" node,
                            // then every floor. For example, 10 devices with 3 unassigned gives
                            // the counts 10 and 3.
                            val arrayList = ArrayList<BaseNode>()

                            mNoteAll.count = mAllDeviceList.size
                            mNoteNoRoom.count = mNoRoomDeviceList.size

                            arrayList.add(mNoteAll)
                            arrayList.add(mNoteNoRoom)
                            arrayList.addAll(mFloorList)

                            mView.setLeftList(arrayList)
                            //网关刷新设备
                            GatewayUtil.INSTANCE.refreshDeviceList(mAllDeviceList)

                            //同步设备到网关
                            if (syncDevToGateway) {
                                GatewayUtil.INSTANCE.syncIp2Gateway(mAllDeviceList, object : MyRequestBack<Boolean>(){
                                    override fun requestSuccess(result: ResultBean<Boolean>) {
                                    }
                                })
                            }
                        }
                    }
                }

                override fun requestBefore(d: Disposable) {
                    addDisposable(d)
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "获取设备列表失败..")
                }
            })
    }


    /**
     * The when matches a note against the two summary nodes by equality. A null note, or any node
     * that is not a RoomBean, falls through to the full list. A RoomBean whose id is in no floor
     * leaves the view's list unchanged.
     */
    fun getLiftDevList(note: BaseNode?) {
        when (note) {
            mNoteAll -> {
                mView.setDevList(mAllDeviceList)
            }
            mNoteNoRoom -> {
                mView.setDevList(mNoRoomDeviceList)
            }
            else -> {
                if (note is RoomBean) {
                    // The labeled break ends both loops at the first room with a matching id. The
                    // !! throws if a floor has a null roomList.
                    loop@ for (item in mFloorList) {
                        for (room in item.roomList!!) {
                            if (room.id == note.id) {
                                // A room with a null device list is shown as an empty list.
                                mView.setDevList(room.thirdDeviceList ?: arrayListOf())
                                break@loop
                            }
                        }
                    }
                } else {
                    mView.setDevList(mAllDeviceList)
                }
            }
        }
    }

    fun updateDeviceName(mgDevice: ThirdDeviceBean, name: String) {
    }

    /**
     * 删除设备
     */
    fun delDevice(device: ThirdDeviceBean) {
        thirdDevModel.delDevice(
            device,
            mView.mContext(),
            object : MyRequestBack<Any>() {
                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        mView.showToast("删除成功！")
                        // Reloads with a gateway sync so the deleted device is also pushed to the
                        // gateway.
                        getData(true)
                    } else {
                        mView.showToast(result.msg)
                    }
                }
            })
    }


    fun moveRoom(devList: List<ThirdDeviceBean>, roomBean: RoomBean) {
        thirdDevModel.moveDevicesToRoom(
            roomBean,
            devList,
            mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestComplete() {}

                // The progress shown here is hidden by getData's requestComplete after a 200
                // result, or below on an error or any other code. requestComplete is left empty so
                // the dialog stays up through the reload.
                override fun requestBefore(d: Disposable) {
                    addDisposable(d)
                    mView.showProgress("正在移动设备...")
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "设备移动失败..")
                    mView.hideProgress()
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        // Reloads without the gateway sync; the reload still refreshes the
                        // gateway's device list.
                        getData(false)
                    } else {
                        mView.showErr(result.msg)
                        mView.hideProgress()
                    }
                }

            })
    }

}
