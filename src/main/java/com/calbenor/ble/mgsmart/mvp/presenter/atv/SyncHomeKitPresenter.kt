/*
 * Builds the device tree that the HomeKit sync screen shows, and turns the user's ticked nodes
 * into a HomeKit list that is sent to a gateway. getData loads floors, rooms, groups and devices
 * and pre-checks what can be synced. It also adds a whole-house floor at the top and hands the
 * list to the view. getHomeKitData caches the gateway's current HomeKit entries. save reads that
 * cache to match ids, builds one entry per checked group, device or loop, and sends them all as
 * JSON.
 */
package com.calbenor.ble.mgsmart.mvp.presenter.atv

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.entity.node.BaseNode
import com.calbenor.ble.mgsmart.base.BasePresenter
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HomeKitBean
import com.calbenor.ble.mgsmart.entity.app.PlaceholderNode
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.model.bc.DeviceModel
import com.calbenor.ble.mgsmart.model.bc.GatewayModel
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.mvp.iv.atv.ISyncHomeKit
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.disposables.Disposable

class SyncHomeKitPresenter: BasePresenter<ISyncHomeKit>() {
    private val deviceModel by lazy { DeviceModel() }
    private val gatewayModel by lazy { GatewayModel() }
    /**
     * Holds the gateway's last HomeKit list. Only getHomeKitData fills it, so save can match ids
     * only after that request has succeeded; before then it is empty.
     */
    private val mGatewayMapData = mutableListOf<HomeKitBean>()

    /**
     * Runs asynchronously, and the view receives the built list only on success.
     */
    fun getData() {
        deviceModel.getAllData(
            MeshUtil.getInstance().meshId,
            mView.mContext(),
            object :MyRequestBack<List<FloorBean>>(){
                override fun requestSuccess(result: ResultBean<List<FloorBean>>) {
                    // A null payload becomes an empty list, so only the whole-house floor is
                    // shown.
                    val list = arrayListOf<FloorBean>().apply { addAll(result.data ?: arrayListOf()) }

                    list.forEach { floor ->
                        floor.roomList.forEach { room ->
                            val deviceList = room.deviceList
                            // 群组加入设备
                            room.groupList.forEach { group ->
                                group.check = true
                                // Each group's devices are appended to the room's device list
                                // unless a device with the same key is already there, so a device
                                // in two groups appears once.
                                deviceList.addAll(group.deviceList.filter { item -> deviceList.none { it.key == item.key } })
                            }

                            deviceList.forEach {
                                // Only devices with more than one loop get their loops as
                                // children. Offline loops stay unchecked.
                                if (it.loopList.size>1) {
                                    it.loopList.forEach { loop ->
                                        if (!loop.isOffline) {
                                            loop.check = true
                                        }
                                    }
                                    it.childNote = it.loopList
                                }
                            }

                            // Keeps lights, curtains, sensors and devices whose loops can be
                            // split, and drops every other type before the nodes are built.
                            room.deviceList = deviceList.filter {
                                    device -> device.productAttr.deviceType == DeviceType.light || device.productAttr.deviceType == DeviceType.curtain
                                || device.productAttr.canSplitLoop() || device.productAttr.deviceType == DeviceType.sensor
                            }

                            // Pre-checks single-unit or splittable devices, but only while they
                            // are online.
                            room.deviceList.forEach { device ->
                                if ((device.productAttr.unitSize == 1 || device.productAttr.canSplitLoop())
                                    && !device.isOffline) {
                                    device.check = true
                                }
                            }

                            // The node order is a header, the three room-wide groups, a header,
                            // the room's groups, a header, then the filtered devices.
                            val nodes = arrayListOf<BaseNode>()
                            nodes.add(PlaceholderNode("房间设备类型"))

                            // These room-wide groups take the room's stored group ids, and the
                            // room id ties them back to the room.
                            nodes.add(GroupBean(room.id,room.roomGroupId,"${room.roomName}的设备",DeviceType.light))
                            nodes.add(GroupBean(room.id,room.lightGroupId,"${room.roomName}的灯光",DeviceType.light))
                            nodes.add(GroupBean(room.id,room.curtainsGroupId,"${room.roomName}的窗帘",DeviceType.curtain))

                            nodes.add(PlaceholderNode("群组"))
                            nodes.addAll(room.groupList)
                            nodes.add(PlaceholderNode("设备"))
                            nodes.addAll(room.deviceList)
                            room.childNoteList = nodes
                        }
                    }

                    // Builds a synthetic floor with one room that holds three fixed groups.
                    val floorBean = FloorBean().apply {
                        floorName = "全屋"
                        roomList = mutableListOf(RoomBean().apply {
                            roomName = "全屋区域"
                            val groups = arrayListOf<BaseNode>()
                            // Room id -1 marks these groups as not tied to a real room. Their
                            // group ids are the fixed values 0x00, 0xFF and 0xFE.
                            groups.add(0, GroupBean(-1,0x00,"全屋设备",DeviceType.light))
                            groups.add(1, GroupBean(-1,0xFF,"全屋灯光",DeviceType.light))
                            groups.add(2, GroupBean(-1,0xFE,"全屋窗帘",DeviceType.curtain))
                            childNoteList = groups
                        })
                    }

                    // Inserted at index 0 so the whole-house floor always comes first.
                    list.add(0, floorBean)

                    mView.setList(list)
                }

            })
    }

    /**
     * Fetches the HomeKit entries already stored on the gateway at this address.
     */
    fun getHomeKitData(ipAddress: String) {
        gatewayModel.getHomeKitData(ipAddress, mView.mContext(), object :MyRequestBack<List<HomeKitBean>>(){
            override fun requestSuccess(result: ResultBean<List<HomeKitBean>>) {
                // The cache is replaced rather than merged. Only success is handled, so a failed
                // request leaves the previous contents in place.
                mGatewayMapData.clear()
                mGatewayMapData.addAll(result.data ?: arrayListOf())
                LogUtils.e(">>>mGatewayMapData>>${mGatewayMapData.size}")
            }
        })
    }

    /**
     * Walks floors, then rooms, then nodes through childNode. It collects device entries and group
     * entries separately, then sends them in one request.
     */
    fun save(ipAddress: String, datas: List<BaseNode>) {
        // Keeps only cached entries whose did is longer than six characters. The filtered list
        // holds the same objects, so a rename below changes the cached entry itself.
        val gatewayData = mGatewayMapData.filter {
            it.did.length>6
        }
        val deviceList = arrayListOf<HomeKitBean>()
        val groupList = arrayListOf<HomeKitBean>()
        val list = arrayListOf<HomeKitBean>()
        datas.forEach {
            if (it is FloorBean) {
                it.childNode?.forEach { room ->
                    if (room is RoomBean) {
                        room.childNode?.forEach { node ->
                            when(node) {
                                is GroupBean -> {
                                    if (node.check) {
                                        // The group id becomes an uppercase hex string padded to
                                        // two characters; for example, 10 gives "A" and then "0A",
                                        // and 0xFE gives "FE".
                                        var did = ConvertUtils.int2HexString(node.deviceGroupId).uppercase()
                                        if (did.length == 1) {
                                            did = "0${did}"
                                        }

                                        val data = HomeKitBean(did).apply {
                                            // Light groups get pid 0x45 and every other group type
                                            // gets 0x02.
                                            this.pid = if (node.groupType == DeviceType.light) 0x45 else 0x02
                                            this.type = node.groupType.key.toInt()
                                            this.alive = 1
                                            this.roomId = 0
                                            this.name = node.groupName
                                            this.funcs = if (node.groupType == DeviceType.light) {
                                                // 在100-240之间的群组，仅当含有功能4的设备时才加入0x04
                                                if (node.deviceGroupId in (0x0064..0x00F0) && node.deviceList.none { it.hasFunction(4) }) {
                                                    // A light group with an id from 0x64 to 0xF0 whose
                                                    // devices all lack function 4 gets [2, 3]. For
                                                    // example, id 0x80 gives [2, 3], while id 0x20 gives
                                                    // [2, 3, 4] whatever its devices are.
                                                    arrayListOf(0x02, 0x03)
                                                } else {
                                                    arrayListOf(0x02, 0x03, 0x04)
                                                }
                                            }else {
                                                arrayListOf(0x02, 0x03)
                                            }
                                        }
                                        data.funcs.remove(0x05)
                                        // Every group entry is sent with the single value 1.
                                        data.value = arrayListOf(1)
                                        groupList.add(data)
                                    }
                                }
                                is MGDeviceBean -> {
                                    if (node.check) {
                                        // The did is the address without colons plus a two-digit
                                        // loop index. For example, "AA:BB:CC:DD:EE:FF" with loop 1
                                        // gives "AABBCCDDEEFF01".
                                        var did = String.format("%s%02d", node.address.replace(":",""), node.loopIndex)

                                        if (did.length == 1) {
                                            did = "0${did}"
                                        }
                                        // 本地数据已发现homekit
                                        gatewayData.firstOrNull { gateway -> gateway.did == did }?.apply {
                                            // If the gateway already knows this did, its cached
                                            // entry takes the device's current name.
                                            name = node.deviceName
                                        }

                                        val data = HomeKitBean(did).apply {
                                            this.pid = node.productAttr.productId
                                            this.type = node.productAttr.deviceType.key.toInt()
                                            this.alive = 1
                                            this.roomId = 0
                                            // A loop node is named by its unit name, and any other
                                            // device by its device name.
                                            this.name = if (node is LoopBean) node.unitName else node.deviceName
                                            this.func = node.functionId
                                            this.funcs = ArrayList(node.functionIds)
                                        }
                                        // A checked device that is offline is still skipped.
                                        if (!node.isOffline) {
                                            deviceList.add(data)
                                        }
                                    }else {
                                        // When the device itself is unchecked, each checked loop
                                        // of a multi-loop device becomes its own entry.
                                        if (node.loopList.size>1) {
                                            node.loopList.forEach { loop ->
                                                if (loop.check) {
                                                    // The did uses the loop's own index, so each loop of
                                                    // one address gets a distinct did.
                                                    var did = String.format("%s%02d", node.address.replace(":",""), loop.loopIndex)

                                                    if (did.length == 1) {
                                                        did = "0${did}"
                                                    }

                                                    // 本地数据已发现homekit
                                                    gatewayData.firstOrNull { gateway -> gateway.did == did }?.apply {
                                                        name = loop.unitName
                                                    }

                                                    val data = HomeKitBean(did).apply {
                                                        this.pid = node.productAttr.productId
                                                        this.type = node.productAttr.deviceType.key.toInt()
                                                        this.alive = 1
                                                        this.roomId = 0
                                                        // The room prefix is put in front of the unit name
                                                        // so that loops from different rooms can be told
                                                        // apart.
                                                        this.name = loop.roomNamePrefix+loop.unitName
                                                        this.func = node.functionId
                                                        this.funcs = ArrayList(node.functionIds)
                                                    }

                                                    // The loop is dropped when its parent device is
                                                    // offline, even if the loop is checked.
                                                    if (!node.isOffline) {
                                                        deviceList.add(data)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Device entries come before group entries in the payload.
        list.addAll(deviceList)
        list.addAll(groupList)

        // 类型1218改为1984
        list.filter { it.type == DeviceType.panel.key.toInt() }.forEach {
            // Panel entries are sent with the light type instead of their own.
            it.type = DeviceType.light.key.toInt()
        }

        // Gson serializes the whole combined list as the request body.
        val bodyJson = GsonUtils.toJson(list)

        // Sends the list to the gateway at the same address that getHomeKitData read from.
        gatewayModel.putHomeKitData(
            ipAddress,
            bodyJson.toString(),
            mView.mContext(),
            object : MyRequestBack<Boolean>() {
                override fun requestBefore(d: Disposable) {
                    super.requestBefore(d)
                    // The progress dialog appears once the request is subscribed.
                    mView.showProgress("正同步HomeKit")
                }

                override fun requestSuccess(result: ResultBean<Boolean>) {
                    // Success only shows a message telling the user to restart the gateway.
                    // Nothing in the presenter's cache changes.
                    mView.showSuccess("HomeKit数据同步成功，请重启网关！")
                }

                override fun requestComplete() {
                    super.requestComplete()
                    // Hides the progress dialog when the request completes.
                    mView.hideProgress()
                }

            })
    }
}
