/*
 * Backs a screen that shows a left-hand tree of nodes next to a device list for the selected node.
 * getData fetches floors, unassigned devices and all devices for the current mesh, and caches them
 * in three lists. It then pushes two summary nodes that carry counts, followed by the floors, to
 * the view. getSafetyDevList answers selections from those caches without another request, so it
 * reflects only the latest getData. Renaming updates the device in place, while removing a device
 * from a room or moving devices to a room calls getData again to rebuild the tree.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.adapter.NoteAllBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.ComfortModel
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.SafetyModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.IComfortList
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil

import io.reactivex.disposables.Disposable

class ComfortListPresenter : BasePresenter<IComfortList>() {

    private val safetyMode: SafetyModel = SafetyModel()
    private val comfortModel: ComfortModel = ComfortModel()
    private val deviceModel: DeviceModel = DeviceModel()

    /**
     * Summary nodes that lead the left list on every refresh; getSafetyDevList compares the
     * selected node against these same instances, so they are reused and not recreated.
     */
    private var mNoteAll = NoteAllBean("全部")
    private var mNoteNoRoom = NoteAllBean("未分配房间")

    private var mAllDeviceList: MutableList<MGDeviceBean> = mutableListOf()
    private var mNoRoomDeviceList: MutableList<MGDeviceBean> = mutableListOf()
    private var mFloorList: MutableList<FloorBean> = mutableListOf()

    fun getData() {
        comfortModel.getComfortDevList(
            MeshUtil.getInstance().getMeshId(),
            mView.mContext(),
            object : MyRequestBack<Map<String, Any>>() {
                // The caches and the view change only on a 200 code with non-null data; any other
                // outcome keeps the previous lists.
                override fun requestSuccess(result: ResultBean<Map<String, Any>>) {
                    if (result.code == 200) {
                        result.data?.let {
                            mFloorList.clear()
                            mFloorList.addAll(it["floorList"] as List<FloorBean>)

                            mNoRoomDeviceList.clear()
                            mNoRoomDeviceList.addAll(it["noRoomDeviceList"] as MutableList<MGDeviceBean>)

                            mAllDeviceList.clear()
                            mAllDeviceList.addAll(it["allDeviceList"] as List<MGDeviceBean>)

                            // The tree order is the all-devices node, then the unassigned node,
                            // then one node per floor; with 12 devices, 3 unassigned devices and 2
                            // floors, the view gets four nodes whose first two counts are 12 and
                            // 3.
                            val datas = ArrayList<BaseNode>()
                            mNoteAll.count = mAllDeviceList.size
                            mNoteNoRoom.count = mNoRoomDeviceList.size

                            datas.add(mNoteAll)
                            datas.add(mNoteNoRoom)
                            datas.addAll(mFloorList)
                            mView.setLeftList(datas)

                        }
                    }
                }

                // Also hides the progress shown by delFromRoom or moveRoom, whose success paths
                // end in this request instead of hiding it themselves.
                override fun requestComplete() {
                    super.requestComplete()
                    mView.hideProgress()
                }
            }
        )
    }

    /**
     * The two summary nodes are matched with == against the cached instances, and rooms are
     * matched by id across every floor's roomList. Any other node, such as a floor, falls back to
     * all devices. A room id that is not in the cached floors leaves the view's list unchanged.
     */
    fun getSafetyDevList(note: BaseNode?) {
        if (note == mNoteAll) {
            mView.setDevList(mAllDeviceList)//设置全部数据
        } else if (note == mNoteNoRoom) {
            mView.setDevList(mNoRoomDeviceList)//设置未分配房间的数据
        } else if (note is RoomBean) {

            for (room in mFloorList) {
                for (itemRoom in room.roomList) {
                    if (itemRoom.id == note.id) {
                        //找到房间
                        mView.setDevList(itemRoom.deviceList)
                        // Stops at the first matching id, so if two rooms share an id, only the
                        // first one found is shown.
                        return
                    }
                }
            }
        } else {
            mView.setDevList(mAllDeviceList)//其他节点 设置全部
        }
    }

    fun updateDeviceName(mgDevice: MGDeviceBean, name: String) {
        deviceModel.updateDeviceName(
            MeshUtil.getInstance().getMeshId(),
            mgDevice,
            name,
            mView.mContext(),
            object : BaseRequestBack<Any>() {

                // The local mesh record and the bean are renamed only after the server accepts the
                // change, so a rejected name never reaches local state.
                override fun requestSuccess(result: ResultBean<Any>) {
                    if (result.code == 200) {
                        MeshUtil.getInstance().setDeviceName(mgDevice, name)
                        mgDevice.deviceName = name
                        mView.showSuccess("修改成功！")
                        mView.updateNameSuccess(mgDevice)
                    } else {
                        mView.showErr(result.msg)
                    }
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "修改失败")
                }

                override fun requestBefore(d: Disposable) {
                }

                override fun requestComplete() {
                }
            }
        )
    }

    fun delFromRoom(device: MGDeviceBean) {
        deviceModel.removeFormRoom(
            device,
            mView.mContext(),
            object : BaseRequestBack<Any>() {

                override fun requestBefore(d: Disposable) {
                    mView.showProgress("正在将设备移出房间...")
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    // On 200 the progress stays visible while getData reloads the tree and hides
                    // it on completion; failures hide it here because no reload follows.
                    if (result.code == 200) {//移除成功
                        getData()
                    } else {
                        mView.showErr(result.msg)
                        mView.hideProgress()
                    }
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "移除失败")
                    mView.hideProgress()
                }

                override fun requestComplete() {
                }
            }
        )
    }

    fun moveRoom(devList: List<MGDeviceBean>, roomBean: RoomBean) {
        deviceModel.moveDeviceToRoom(roomBean, devList, mView.mContext(),
            object : BaseRequestBack<Any>() {
                override fun requestBefore(d: Disposable) {
                    addDisposable(d)
                    mView.showProgress("正在移动设备...")
                }

                override fun requestSuccess(result: ResultBean<Any>) {
                    // As in delFromRoom, a successful move reloads everything through getData
                    // instead of editing the cached lists, so the counts and room lists are
                    // rebuilt from the server.
                    if (result.code == 200) {
                        //设备移动成功  刷新列表即可
                        getData()
                    } else {
                        mView.showErr(result.msg)
                        mView.hideProgress()
                    }
                }

                override fun requestError(throwable: Throwable) {
                    mView.showErr(throwable.message ?: "设备移动失败..")
                    mView.hideProgress()
                }

                override fun requestComplete() {
                }

            }
        )
    }
}
