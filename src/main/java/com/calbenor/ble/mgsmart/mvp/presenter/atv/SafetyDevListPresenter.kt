/*
 * Builds a sensor-only view of the current mesh for a safety screen. The left list holds an "all"
 * node, a "no room" node and the floors, each with a count, and the right list shows the devices
 * of whichever node is picked. getData sends two independent requests, one for the floor/room tree
 * and one for devices with no room. Each reply adds its sensors to mAllDeviceList and rebuilds the
 * left list, in whatever order the replies arrive. Renaming a device, removing it from a room or
 * moving it goes through DeviceModel, and the two room changes reload everything on success.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.adapter.NoteAllBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.isSensor
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.SafetyModel
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISafetyDevList
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.Disposable

class SafetyDevListPresenter :BasePresenter<ISafetyDevList>(){

    private val safetyMode = SafetyModel()
    private val deviceModel = DeviceModel()

    /**
     * These two fixed nodes are reused across refreshes so getSafetyDevList can match the selected
     * node against them with ==. refreshLeftData rewrites their counts.
     */
    private var mNoteAll = NoteAllBean("全部")
    private var mNoteNoRoom = NoteAllBean("未分配房间")
    private var mAllDeviceList:MutableList<MGDeviceBean> = mutableListOf()
    private var mNoRoomDeviceList:MutableList<MGDeviceBean> = mutableListOf()
    private var mFloorList:MutableList<FloorBean> = mutableListOf()
    private var mNoteList:MutableList<BaseNode> = mutableListOf()
    /**
     * Incremented by each getData call and captured by its callbacks, so replies from a load that
     * a newer call has replaced are ignored.
     */
    private var mLoadId = 0

    fun getData(needRefresh: Boolean){
        // Only mAllDeviceList is cleared here, so the "all" count shows 0 at once, while the
        // no-room and floor data keep their old contents until the new replies replace them.
        val loadId = ++mLoadId
        mAllDeviceList.clear()
        refreshLeftData()
        deviceModel.getMeshData(MeshUtil.instance.getMeshId(), needRefresh, mView.mContext(), object : MyRequestBack<Any?>(){
            override fun requestSuccess(result: ResultBean<Any?>) {
                // Progress is hidden for every reply, including stale, failed or empty ones.
                mView.hideProgress()
                if(loadId == mLoadId && result.code == 200 && result.data != null){
                    val floorList = result.data as List<FloorBean>
                    // For each room, this keeps the room's own sensors and then adds sensors from
                    // its groups whose address is not already listed, so a sensor in both the room
                    // and a group appears once. For example, room devices [sensor A, light L] and
                    // group devices [A, sensor B] give [A, B] with deviceCount 2. The room's
                    // deviceList is overwritten with this list, so the floor nodes and the room
                    // lookup in getSafetyDevList only ever see sensors.
                    val sensorList:List<MGDeviceBean> = floorList.flatMap {
                         it.roomList
                    }.flatMap { roomBean ->
                        val roomSensorList = arrayListOf<MGDeviceBean>()
                        roomSensorList.addAll(roomBean.deviceList.filter { it.isSensor()  })
                        roomBean.groupList.forEach {
                                roomSensorList.addAll(it.deviceList.filter { groupSensor->
                                    groupSensor.isSensor() && roomSensorList.none { bean -> groupSensor.address == bean.address  }
                                })
                        }
                        roomBean.deviceList = roomSensorList
                        roomBean.deviceCount = roomSensorList.size
                        roomSensorList
                    }
                    // The "all" list is room sensors plus no-room sensors, and their order depends
                    // on which reply arrives first.
                    mAllDeviceList.addAll(sensorList)
                    mFloorList.clear()
                    mFloorList.addAll(floorList)
                    refreshLeftData()
                }
            }
        })
        deviceModel.getDeviceListNoRoom(MeshUtil.instance.getMeshId(),mView.mContext(),object : MyRequestBack<Any?>(){
            override fun requestSuccess(result: ResultBean<Any?>) {
                mView.hideProgress()
                if (loadId == mLoadId && result.code == 200 && result.data != null) {
                    val resultMap = result.data as Map<*, *>?
                    if (resultMap != null) {
                        // The reply is expected to be a map holding the list under "deviceList".
                        // Without that key nothing is updated.
                        val deviceList = resultMap["deviceList"] as List<MGDeviceBean>?
                        if (deviceList != null) {
                            val sensorList = deviceList.filter { it.isSensor() }
                            mNoRoomDeviceList.clear()
                            mNoRoomDeviceList.addAll(sensorList)
                            mAllDeviceList.addAll(sensorList)
                            refreshLeftData()
                        }
                    }
                }
            }

        })
    }

    /**
     * Rebuilds the left list in a fixed order: "all", "no room", then the floors.
     */
    private fun refreshLeftData() {
        mNoteList.clear()
        mNoteAll.count = mAllDeviceList.size
        mNoteNoRoom.count = mNoRoomDeviceList.size
        mNoteList.add(mNoteAll)
        mNoteList.add(mNoteNoRoom)
        mNoteList.addAll(mFloorList)
        mView.setLeftList(mNoteList)
    }

    /**
     * A null node or a node of an unrecognised type falls back to all sensors. For a RoomBean, the
     * floors are searched by room id and the first match is shown. If no floor has the room,
     * setDevList is not called.
     */
    fun getSafetyDevList(note: BaseNode?) {
        if(note == mNoteAll){
            mView.setDevList(sortList(mAllDeviceList))
        }else if(note == mNoteNoRoom){
            mView.setDevList(sortList(mNoRoomDeviceList))
        }else if(note is RoomBean){
            mFloorList.forEach {
                val roomBean = it.roomList.find { roomBean -> roomBean.id == note.id }
                if(roomBean != null){
                    mView.setDevList(sortList(roomBean.deviceList))
                    return
                }
            }
        }else{
            mView.setDevList(sortList(mAllDeviceList))
        }
    }

    // Sensors first, then online devices before offline ones
    private fun sortList(list: List<MGDeviceBean>): List<MGDeviceBean> {
        // sortedBy is stable, so the second sort keeps the sensor-first order inside the online
        // and offline groups. The result is online sensors, online others, offline sensors, then
        // offline others.
        return list.sortedByDescending { if(it.deviceType == DeviceType.sensor) 1 else 0  }.sortedBy { if(it.isOffline()) 1 else 0 }
    }

    /**
     * No progress is shown here. On code 200 the name is written both to MeshUtil and to the bean
     * itself, so any list holding that bean shows the new name.
     */
    fun updateDeviceName(mgDevice: MGDeviceBean, name: String) {
        deviceModel.updateDeviceName(MeshUtil.instance.getMeshId(),mgDevice, name,mView.mContext(),
                object : BaseRequestBack<Any>(){
                    override fun requestBefore(d: Disposable) {

                    }

                    override fun requestError(throwable: Throwable) {
                        mView.showErr(throwable.message?:"修改失败")
                    }

                    override fun requestSuccess(result: ResultBean<Any>) {
                        if (result.code == 200) {
                            MeshUtil.instance.setDeviceName(mgDevice, name)
                            mgDevice.deviceName = name
                            mView.showSuccess("修改成功！")
                            mView.updateNameSuccess(mgDevice)
                        } else {
                            mView.showErr(result.msg)
                        }
                    }

                    override fun requestComplete() {
                    }

                })
    }

    /**
     * On success the reload from getData(true) hides the progress when its replies arrive. Only
     * the failure paths hide it here.
     */
    fun delFromRoom(device: MGDeviceBean) {
        deviceModel.removeFormRoom(device,mView.mContext(),object :BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                mView.showProgress("正在将设备移出房间...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"移除失败")
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if(result.code == 200){
                    getData(true)
                }else{
                    mView.showErr(result.msg)
                    mView.hideProgress()
                }
            }

            override fun requestComplete() {
            }

        })
    }

    /**
     * Same flow as delFromRoom, and the request's disposable is also registered with
     * addDisposable.
     */
    fun moveRoom(devList: List<MGDeviceBean>, roomBean: RoomBean) {
        deviceModel.moveDeviceToRoom(roomBean,devList,mView.mContext(),object : BaseRequestBack<Any>(){
            override fun requestBefore(d: Disposable) {
                addDisposable(d)
                mView.showProgress("正在移动设备...")
            }

            override fun requestError(throwable: Throwable) {
                mView.showErr(throwable.message?:"设备移动失败..")
                mView.hideProgress()
            }

            override fun requestSuccess(result: ResultBean<Any>) {
                if(result.code == 200){
                    getData(true)
                }else {
                    mView.showErr(result.msg)
                    mView.hideProgress()
                }
            }

            override fun requestComplete() {
            }

        })
    }
}
