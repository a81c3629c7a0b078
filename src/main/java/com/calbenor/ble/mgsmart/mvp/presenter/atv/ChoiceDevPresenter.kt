/*
 * Builds the floor and room tree for the device picker: getAllDevice fetches every floor for the
 * current mesh, parseData rewrites each room's children in place before the result reaches the
 * main thread, and the view then receives the floors. Within a room, a device whose product can
 * split loops is replaced by its loops. Each device or loop is keyed by getKey, so a group member
 * already present in the room becomes the same object. A room's children become a groups section
 * followed by a devices section, and needSensor, set before loading, decides whether sensors are
 * listed.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.network.NetErrorUtils
import com.calbenor.ble.mgsmart.mvp.iv.fgm.IChoiceDevice
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ChoiceDevPresenter : BasePresenter<IChoiceDevice>() {

    private val deviceModel = DeviceModel()
    /**
     * Read by parseData; when true, sensors are kept in the device section even if they do not
     * support scenes.
     */
    private var needSensor = false

    fun setNeedSensor(isNeed: Boolean) {
        needSensor = isNeed
    }

    /**
     * 将数据结构改为树形结构，即可以展示节点、支持折叠。同时将多回路拍平成平级。
     */
    private fun parseData(resultList: List<FloorBean>) {
        for (floor in resultList) {
            for (room in floor.roomList) {
                val allList: MutableList<BaseNode> = ArrayList()
                // Insertion-ordered, so entries keep the server's order until the sort below; keys
                // come from getKey.
                val roomAllDeviceMap: MutableMap<String, MGDeviceBean> = LinkedHashMap()
                //添加房间下所有的设备和回路到房间的设备集合中
                for (dev in room.deviceList) {
                    if (dev.productAttr.canSplitLoop()) {
                        for (loop in dev.loopList) {
                            loop.device = dev
                            roomAllDeviceMap[getKey(loop)] = loop
                        }
                    } else {
                        roomAllDeviceMap[getKey(dev)] = dev
                    }
                }
                //设备群组数据处理，如果群组中的设备在房间中已有，则群组使用房间中的该设备
                for (group in room.groupList) {
                    val deviceList: ArrayList<MGDeviceBean> = ArrayList()
                    for (dev in group.deviceList) {
                        if (dev.productAttr.canSplitLoop()) {
                            for (index in dev.loopList.indices) {
                                val loop = dev.loopList[index]
                                loop.device = dev
                                val key = getKey(loop)
                                // When the room already holds this loop, the room's instance is
                                // reused and tagged with the group, so one object sits both under
                                // the group and in the device section.
                                if (roomAllDeviceMap.containsKey(key)) {
                                    val loopNew = roomAllDeviceMap[key]
                                    loopNew!!.addGroup(group)
                                    deviceList.add(loopNew)
                                } else {
                                    loop.device = dev
                                    roomAllDeviceMap[key] = loop
                                    deviceList.add(loop)
                                    loop.addGroup(group)
                                }
                            }
                        } else {
                            val key = getKey(dev)
                            if (roomAllDeviceMap.containsKey(key)) {
                                val devNew = roomAllDeviceMap[key]
                                devNew!!.addGroup(group)
                                deviceList.add(devNew)
                            } else {
                                roomAllDeviceMap[getKey(dev)] = dev
                                deviceList.add(dev)
                                dev.addGroup(group)
                            }
                        }
                    }
                    // The group's members are replaced by the shared instances collected above.
                    group.deviceList = (deviceList)
                }
                val deviceList: MutableList<MGDeviceBean> = ArrayList()
                for (entry in roomAllDeviceMap.entries) {
                    // Loops go in as they are and skip the sensor check and child setup below.
                    if (entry.value is LoopBean) {
                        deviceList.add(entry.value)
                        continue
                    }
                    // With needSensor set, sensors are added without giving them loop children.
                    if (entry.value.deviceType == DeviceType.sensor && needSensor) {
                        deviceList.add(entry.value)
                        continue
                    }
                    //如果设备有多个回路，那么回路为该设备的子数据
                    for (loop in entry.value.loopList) {
                        loop.device = (entry.value)
                    }
                    // Only a device with two or more loops gets them as collapsible children; with
                    // a single loop it stays a flat node.
                    if (entry.value.loopList.size > 1) {
                        entry.value.childNote = (entry.value.loopList)
                    }
                    deviceList.add(entry.value)
                }
                //第二个设备没有deviceBean时，第一个排在其前面
                deviceList.sortWith(Comparator { d1: MGDeviceBean, d2: MGDeviceBean -> (d1.deviceBean == null).compareTo(d2.deviceBean == null) })
                // Headers are placeholder nodes; the group section comes first, then devices.
                if (room.groupList != null && !room.groupList.isEmpty()) {
                    val data = PlaceholderNode()
                    data.name = "设备群组"
                    allList.add(data)
                    allList.addAll(room.groupList)
                }
                if (deviceList.isNotEmpty()) {
                    val data = PlaceholderNode()
                    data.name = "设备"
                    allList.add(data)
                    // Apart from sensors allowed by needSensor, only entries with isSupportScene
                    // are kept; with needSensor false, a sensor that does not support scenes is
                    // dropped.
                    allList.addAll(deviceList.filter { mgDeviceBean -> if (needSensor && mgDeviceBean.deviceType == DeviceType.sensor) true else mgDeviceBean.isSupportScene })
                }
                room.childNoteList = (allList)
                // a leaf of the floors tree on the left: its nodes show in the list on the right
                room.isExpanded = false
            }
        }
    }

    fun getAllDevice(needRefresh: Boolean) {
        deviceModel.getAllData(MeshUtil.instance.meshId)
                .flatMap { serviceData ->
                    var list: List<FloorBean> = emptyList()
                    // Any code other than 200 yields an empty list, which still goes through
                    // parseData and on to the view.
                    if (serviceData.code == 200) {
                        serviceData.data?.let { data ->
                            list = data.get("floorList")?:ArrayList()
                        }
                    }
                    // parseData changes the fetched beans and runs before observeOn hands the
                    // result to the main thread.
                    parseData(list)
                    Observable.just(list)
                }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<List<FloorBean>> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onNext(t: List<FloorBean>) {
                        onComplete()
                        mView.setList(t)
                        mView.hideProgress()
                    }

                    override fun onError(e: Throwable) {
                        onComplete()
                        NetErrorUtils.showError(e)
                    }

                    override fun onComplete() {

                    }

                })
    }

    /**
     * The key is the address plus the loop's loopIndex2Service, or -1 for a whole device; address
     * 12 gives 12_-1 for the device and 12_2 for a loop whose loopIndex2Service is 2.
     */
    private fun getKey(dev: MGDeviceBean): String {
        return dev.address.toString() + "_" + if (dev is LoopBean) dev.loopIndex2Service else -1
    }
}
