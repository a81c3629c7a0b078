/*
 * Builds request bodies for the scene create, update, list, rename, delete and sort calls, and
 * turns a fetched scene detail back into room and device trees for local use. Saving walks the
 * chosen rooms, records group timings, flattens devices and their loops into a deduplicated list,
 * and snapshots each one's level, colour temperature, on/off state and colour. Offline devices
 * take their values from the scene detail cached in SceneRecord. Fetching runs on an IO thread,
 * matches the server's groups and devices against the gateway floor and room tree from
 * MeshLocalStoage, fills noteList, caches the scene, then delivers the result on the main thread.
 */
package com.calbenor.ble.mgsmart.model.bc

import android.text.TextUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.getUnitInfo
import com.calbenor.ble.mgsmart.entity.app.device.isOffline
import com.calbenor.ble.mgsmart.entity.app.device.readCCT
import com.calbenor.ble.mgsmart.entity.app.device.readLevel
import com.calbenor.ble.mgsmart.entity.app.device.readOnOff
import com.calbenor.ble.mgsmart.entity.app.scene.SceneBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneCtlStatusBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneDevBean
import com.calbenor.ble.mgsmart.entity.app.scene.SceneGroupDevBean
import com.calbenor.ble.mgsmart.entity.app.scene.StaticSceneBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.model.local.SceneRecord
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil
import com.calbenor.ble.mgsmart.utils.tcp.GatewayUtil
import com.brivirix.device.mg.serialport.utils.toHexString
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SceneModel : BaseModel() {
    /**
     * An id of -1 means create and any other id means update; that one value picks both the key
     * written into "scene" and the endpoint called at the end. The separate sceneId, when not -1,
     * is only used to look up the cached detail for offline devices.
     */
    fun updateOrInsertScene(
        id: Long,
        meshId: String,
        sceneId: Int,
        name: String,
        sceneType: Int,
        roomList: List<RoomBean>,
        dataList: List<RoomBean>,
        timerShaft: String,
        devStatusList: ArrayList<SceneCtlStatusBean>,
        thirdDevList: List<ThirdDeviceBean>?,
        tag: Any,
        callBack: BaseRequestBack<MutableMap<String, SceneBean>>
    ) {
        // Updates are addressed by the server id alone. New scenes carry meshId instead, so a body
        // never holds both keys.
        val scene = LinkedHashMap<String, Any?>()
        if (id != -1L) {
            scene["id"] = id
        } else {
            scene["meshId"] = meshId
        }
        scene["sceneName"] = name
        scene["sceneType"] = sceneType
        scene["timerShaft"] = timerShaft
        val sceneDeviceList = java.util.ArrayList<Any?>()
        val sceneGroupList = java.util.ArrayList<Any?>()
        val dataDevList = java.util.ArrayList<MGDeviceBean>()
        // Each room contributes its direct devices and the devices of every group it holds. The
        // same device can therefore arrive several times and is deduplicated below.
        dataList.forEach {
            val devs = java.util.ArrayList<MGDeviceBean>()
            //房间内直接添加的设备
            devs.addAll(it.deviceList)
            it.groupList.forEach { group ->
                //如果有分组则一起保存到状态
                val groupItem = LinkedHashMap<String, Any?>()
                groupItem["groupId"] = group.id
                // Group timing is looked up by key in devStatusList. If there is no match, the
                // delay and transient time are both sent as 0.
                val devStatusItem = devStatusList.find { status ->
                    group.key == status.key
                }
                groupItem["delayTime"] = devStatusItem?.delayTime ?: 0
                groupItem["transientTime"] = devStatusItem?.transientTime ?: 0
                sceneGroupList.add(groupItem)
                devs.addAll(group.deviceList)
            }
            // There are three dedup rules: single-unit devices by address, LoopBean entries by
            // address plus loopIndex, and multi-unit parents expanded into their loops. For
            // example, a 3-loop parent listed in two rooms yields loops 0, 1 and 2 once each.
            devs.forEach {
                if (it.productAttr.unitSize < 2) {
                    //非多路设备
                    val isExists = !dataDevList.none { added -> added.address == it.address }
                    if (!isExists) {
                        dataDevList.add(it)
                    }
                } else {
                    if (it is LoopBean) {
                        val isExists =
                            !dataDevList.none { added -> added.address == it.address && added.loopIndex == it.loopIndex }
                        if (!isExists) {
                            dataDevList.add(it)
                        }
                    } else {
                        //多路设备展开为各回路
                        it.loopList.forEach { loop ->
                            val isExists =
                                !dataDevList.none { added -> added.address == loop.address && added.loopIndex == loop.loopIndex }
                            if (!isExists) {
                                dataDevList.add(loop)
                            }
                        }
                    }
                }
            }
        }
        //离线设备沿用本地记录的情景参数
        val serviceScene = if (sceneId != -1) {
            SceneRecord.getInstance().getSceneDetail(sceneId, MeshUtil.getInstance().meshId)
        } else {
            null
        }
        dataDevList.forEach {
            val sceneDev = java.util.LinkedHashMap<String, Any?>()
            sceneDev["deviceId"] = it.id
            sceneDev["mac"] = it.address
            sceneDev["companyId"] = it.companyId
            sceneDev["productId"] = it.productId
            // The unit index sent is loopIndex2Service, not loopIndex as in the simpler builders
            // further down.
            sceneDev["unitIndex"] = it.loopIndex2Service

            // Triad panels send a packed parameter as a hex string instead of brightness and
            // temperature fields. The same bytes are stored as recordParameter on the panel's
            // status held by TriadPanelUtil.
            if (it.deviceType == DeviceType.triadPanel) {
                val paramData = TriadPanelUtil.INSTANCE.getStatusParameter(it)
                sceneDev["parameter"] = paramData.toHexString(false)
                TriadPanelUtil.INSTANCE.getDeviceStatus(it.address).recordParameter = paramData
            } else {
                // An offline device reuses the cached values of the entry with the same key. If no
                // cached entry matches, it is sent as level 0, temperature 0, switched off,
                // function 0.
                if (it.isOffline() && serviceScene != null) {
                    val offlineDevData =
                        serviceScene.sceneDeviceList.find { savedDev -> savedDev.key == it.key }
                    sceneDev["deviceBrightness"] = offlineDevData?.lightness ?: 0
                    sceneDev["deviceTemperature"] = offlineDevData?.colorTemperatureLevel ?: 0
                    sceneDev["switchType"] = offlineDevData?.isOpen() ?: false
                    sceneDev["functionId"] = offlineDevData?.functionId ?: 0
                    // Hue and saturation are only added when hasFunction(5) is true. Otherwise the
                    // keys are absent from the map rather than zero.
                    if (it.hasFunction(5)) {
                        sceneDev["hue"] = offlineDevData?.hue ?: 0
                        sceneDev["saturation"] = offlineDevData?.saturation ?: 0
                    }
                } else {
                    sceneDev["deviceBrightness"] = it.readLevel
                    sceneDev["deviceTemperature"] = it.readCCT
                    sceneDev["switchType"] = it.readOnOff
                    sceneDev["functionId"] = it.functionId
                    if (it.hasFunction(5)) {
                        // Missing unit info or HSL data yields 0 for each colour field.
                        sceneDev["hue"] = it.getUnitInfo()?.hsl?.hue ?: 0
                        sceneDev["saturation"] = it.getUnitInfo()?.hsl?.saturation ?: 0
                    }
                }
            }
            // Per-device timing is also matched by key in devStatusList and defaults to 0.
            val devStatusItem = devStatusList.find { status -> status.key == it.key }
            sceneDev["delayTime"] = devStatusItem?.delayTime ?: 0
            sceneDev["transitionTime"] = devStatusItem?.transientTime ?: 0
            sceneDeviceList.add(sceneDev)
        }
        // Rooms are sent as a list of id-only maps.
        val rooms = ArrayList<Any>()
        roomList.forEach {
            val map = LinkedHashMap<String, Any?>()
            map["id"] = it.id
            rooms.add(map)
        }
        val body = java.util.LinkedHashMap<String, Any?>()
        body["scene"] = scene
        body["sceneDeviceList"] = sceneDeviceList
        body["roomList"] = rooms
        body["sceneGroupList"] = sceneGroupList
        // A null list leaves the key out of the body entirely, while an empty list sends an empty
        // array.
        if (null != thirdDevList) {
            //第三方灯组合为字符串进行保存
            val sceneThirdDeviceList = java.util.ArrayList<Any>()
            thirdDevList.forEach {
                val item = LinkedHashMap<String, Any?>()
                item["thirdId"] = it.id

                val deviceStatus = GatewayUtil.INSTANCE.getDeviceStatus(it)
                //获取当前灯保存的情景资料
                item["data"] = deviceStatus?.statusCommons?.run {
                    val strList = this.map {
                        it.toByteArray().toHexString(false)
                    }
                    strList.joinToString(",")
                } ?: ""
                sceneThirdDeviceList.add(item)
            }
            body["sceneThirdDeviceList"] = sceneThirdDeviceList
        }
        if (id != -1L) {
            request(mApi.updateSceneDev(body), tag, callBack)
        } else {
            request(mApi.createScene(body), tag, callBack)
        }
    }

    //静态情景项的基础请求参数
    private fun getStaticBaseParam(item: StaticSceneBean): Map<String, Any?> {
        val map = LinkedHashMap<String, Any?>()
        map["ctlType"] = item.ctlType
        map["ctlId"] = item.ctlId
        map["relativeDelayTime"] = item.relativeDelayTime
        map["level"] = item.level
        map["sortIndex"] = item.sortIndex
        map["transition"] = item.transition
        map["activate"] = item.isActivate
        return map
    }

    /**
     * A null data payload is replaced by an empty SceneBean, so parsing and caching still run.
     * changeMode is passed to parseSceneData and decides whether groups with status 2 are kept.
     */
    fun getSceneDetail(sceneIdInServer: Long, changeMode: Int, tag: Any, callBack: BaseRequestBack<SceneBean>) {
        val map = LinkedHashMap<String, Any?>()
        map["id"] = sceneIdInServer
        mApi.getSceneDetail(map).subscribeOn(Schedulers.io()).flatMap {
            val scene = it.data ?: SceneBean()
            parseSceneData(scene, changeMode)
            it.data = scene
            // The cache key is the mesh id currently held by MeshUtil.
            SceneRecord.getInstance().saveSceneDetail(scene, MeshUtil.getInstance().meshId)
            Observable.just(it)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callBack))
    }

    //通过情景id和版本号查询某个情景详情
    fun getSceneDetailByVersion(
        sceneIdInMesh: Int,
        meshId: String,
        version: Int,
        tag: Any,
        callBack: BaseRequestBack<SceneBean>
    ) {
        // Here the scene is looked up by its in-mesh id and version rather than by server id.
        // changeMode is fixed at 0, so groups with status 2 are dropped.
        val map = LinkedHashMap<String, Any?>()
        map["scenarioId"] = sceneIdInMesh
        map["version"] = version
        map["meshId"] = meshId
        mApi.getSceneDetail(map).subscribeOn(Schedulers.io()).flatMap {
            val scene = it.data ?: SceneBean()
            parseSceneData(scene, 0)
            it.data = scene
            // Caches under MeshUtil's current mesh id, not the meshId argument.
            SceneRecord.getInstance().saveSceneDetail(scene, MeshUtil.getInstance().meshId)
            Observable.just(it)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callBack))
    }

    //解析服务器情景详情资料为本地使用数据
    private fun parseSceneData(scene: SceneBean, changeModel: Int) {
        // serverDev is a mutable copy, so entries can be removed as groups claim them without
        // touching scene.sceneDeviceList.
        val gatewayFloor = MeshLocalStoage.getInstance().serviceData
        val serverDev = java.util.ArrayList<SceneDevBean>()
        serverDev.addAll(scene.sceneDeviceList)
        val gatewayDev = java.util.ArrayList<MGDeviceBean>()
        val gatewayGroup = java.util.ArrayList<GroupBean>()
        // Flattens the gateway tree into one device list deduplicated by address plus
        // loopIndex2Service. Along the way it sets roomBean on every group and on each device it
        // keeps; those back-links are what the room lookups below read.
        gatewayFloor.forEach { floor ->
            floor.roomList.forEach { room ->
                room.groupList.forEach { group ->
                    group.roomBean = room
                    group.deviceList.forEach {
                        if (gatewayDev.none { tar ->
                                tar.address == it.address && it.loopIndex2Service == tar.loopIndex2Service
                            }) {
                            it.roomBean = room
                            gatewayDev.add(it)
                        }
                    }
                    gatewayGroup.add(group)
                }
                room.deviceList.forEach {
                    if (gatewayDev.none { tar ->
                            tar.address == it.address && it.loopIndex2Service == tar.loopIndex2Service
                        }) {
                        it.roomBean = room
                        gatewayDev.add(it)
                    }
                }
            }
        }
        // Scene rooms are keyed by room id. Insertion order becomes the order in which rooms are
        // appended to noteList.
        val sceneRooms = LinkedHashMap<Long, RoomBean>()
        val serverGroups = java.util.ArrayList<SceneGroupDevBean>()
        // Each server group is matched by id to a gateway group. The first match sets both the
        // target group and the scene room it belongs in.
        scene.sceneGroupList.forEach {
            var target: GroupBean? = null
            var targetSceneRoom: RoomBean? = null
            gatewayGroup.run {
                forEach { gat ->
                    if (gat.id == it.groupId) {
                        targetSceneRoom = if (sceneRooms.containsKey(gat.roomBean.id)) {
                            sceneRooms[gat.roomBean.id]
                        } else {
                            // The room is cloned and both lists cleared, so the scene room holds
                            // only members of this scene, not the whole gateway room.
                            val room = gat.roomBean.clone()
                            room.groupList.clear()
                            room.deviceList.clear()
                            sceneRooms[room.id] = room
                            room
                        }
                        // The server's status is written onto the gateway group object itself.
                        gat.status = it.status
                        target = gat
                        // Leaves run after the first matching group, so later duplicates with the
                        // same id are ignored.
                        return@run
                    }
                }
            }
            //changeModel 为 2 时保留所有分组
            if (null != target && target!!.status != 2 || changeModel == 2) {
                targetSceneRoom?.groupList?.add(target!!)
                it.devList.forEach { groupDev ->
                    val filter = serverDev.filter { serverDevData -> serverDevData.deviceId == groupDev.deviceId }
                    filter.forEach {
                        // A unitIndex of -1 claims every server entry with that deviceId. Any
                        // other value claims only the entry whose loopIndex2Service equals it.
                        when (groupDev.unitIndex) {
                            -1 -> {
                                serverDev.remove(it)
                            }
                            it.loopIndex2Service -> {
                                serverDev.remove(it)
                            }
                            else -> {
                                LogUtils.d("回路不匹配...")
                            }
                        }
                    }
                }
            }
        }
        // Server devices not claimed by a group are placed one by one into the first gateway
        // device that matches. A match needs the same address and, for splittable products, the
        // same loopIndex2Service.
        serverDev.forEach { serverDevData ->
            val targetDev =
                serverGroups.firstOrNull { groupDev ->
                    groupDev.deviceId == serverDevData.deviceId && serverDevData.loopIndex2Service == groupDev.unitIndex
                }
                    ?: run {
                        //按第一个匹配的网关设备归入情景房间
                        gatewayDev.forEach { devItem ->
                            if (serverDevData.address == devItem.address
                                && (!devItem.productAttr.canSplitLoop()
                                        || serverDevData.loopIndex2Service == devItem.loopIndex2Service)
                            ) {
                                //三路开关存情景状态值
                                if (devItem.deviceType == DeviceType.triadPanel
                                    && !TextUtils.isEmpty(serverDevData.parameter)
                                ) {
                                    // Decodes the stored hex parameter back into the panel's
                                    // recordParameter. A conversion exception is caught and
                                    // printed, and the device is still placed.
                                    val paramStr = serverDevData.parameter
                                    try {
                                        val paramData = ConvertUtils.hexString2Bytes(paramStr!!)
                                        TriadPanelUtil.INSTANCE.getDeviceStatus(devItem.address).recordParameter = paramData
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                val targetSceneRoomDev =
                                    if (sceneRooms.containsKey(devItem.roomBean.id)) {
                                        sceneRooms[devItem.roomBean.id]!!
                                    } else {
                                        val room = devItem.roomBean.clone()
                                        room.deviceList.clear()
                                        room.groupList.clear()
                                        sceneRooms[devItem.roomBean.id] = room
                                        room
                                    }

                                // There are three placement cases. Single-unit devices and loops
                                // are added as they are. Splittable products add only their first
                                // loop, and only when its index matches. Other multi-unit devices
                                // are handled by the final branch.
                                if (devItem.productAttr.unitSize == 1 || devItem is LoopBean) {
                                    targetSceneRoomDev.deviceList.add(devItem)
                                    // Returning from run stops the gateway search after the first
                                    // placement.
                                    return@run
                                } else if (devItem.productAttr.canSplitLoop()) {
                                    if (devItem.loopList.size > 0) {
                                        if (devItem.loopList[0].loopIndex2Service == serverDevData.loopIndex2Service) {
                                            targetSceneRoomDev.deviceList.add(devItem.loopList[0])
                                        }
                                    }
                                    return@run
                                } else {
                                    // An index of -1 means the server stored the device as a
                                    // whole, so the whole device is added.
                                    if (serverDevData.loopIndex2Service == -1) {
                                        //服务器设备未区分回路，全加
                                        targetSceneRoomDev.deviceList.add(devItem)
                                    } else {
                                        val filter =
                                            serverDev.filter { it.address == serverDevData.address }
                                        // Counts the remaining server entries for this address.
                                        // For example, a 3-unit device with entries for loops 0, 1
                                        // and 2 is added once as a whole, while entries for only
                                        // loops 0 and 2 add loopList[0] and loopList[2]
                                        // separately.
                                        if (filter.size == devItem.productAttr.unitSize) {
                                            //服务器回路为所有回路，直接加该灯具
                                            val exist =
                                                targetSceneRoomDev.deviceList.firstOrNull { it.address == serverDevData.address }
                                            if (null == exist) {
                                                targetSceneRoomDev.deviceList.add(devItem)
                                            }
                                        } else {
                                            //服务器回路为某一回路，直接加该回路
                                            if (devItem.loopList.size > serverDevData.loopIndex2Service) {
                                                targetSceneRoomDev.deviceList.add(devItem.loopList[serverDevData.loopIndex2Service])
                                            }
                                        }
                                    }
                                    return@run
                                }
                            }
                        }
                    }
        }

        // Rooms are appended after anything already in noteList, in the order they were first
        // seen.
        sceneRooms.keys.forEach {
            val sceneRoom = sceneRooms[it]!!
            scene.noteList.add(sceneRoom)
        }
    }

    /**
     * This simpler create path sends no scene type, timings, groups or third-party devices.
     */
    fun createScene(
        meshId: String,
        name: String,
        roomList: List<RoomBean>,
        dataList: List<RoomBean>,
        tag: Any,
        callBack: BaseRequestBack<Map<String, SceneBean>>
    ) {
        val requestBody = getCommonParams(meshId, name, roomList, dataList)
        request(mApi.createScene(requestBody), tag, callBack)
    }

    fun updateSceneDev(
        sceneId: Long,
        name: String,
        roomList: List<RoomBean>,
        dataList: List<RoomBean>,
        tag: Any,
        callBack: BaseRequestBack<Map<String, SceneBean>>
    ) {
        // This update builds the same device entries as getCommonParams but keys the scene by id
        // instead of meshId.
        val scene = LinkedHashMap<String, Any?>()
        scene["id"] = sceneId
        scene["sceneName"] = name
        val sceneDeviceList = java.util.ArrayList<Any?>()
        getDevList(dataList).forEach {
            val sceneDev = java.util.LinkedHashMap<String, Any?>()
            sceneDev["deviceId"] = it.id
            sceneDev["mac"] = it.address
            sceneDev["companyId"] = it.companyId
            sceneDev["productId"] = it.productId
            // The unit index is loopIndex for a loop and -1 for a whole device.
            sceneDev["unitIndex"] = if (it is LoopBean) it.loopIndex else -1
            sceneDev["deviceBrightness"] = it.readLevel
            sceneDev["deviceTemperature"] = it.readCCT
            sceneDev["switchType"] = it.readOnOff
            sceneDeviceList.add(sceneDev)
        }
        val rooms = ArrayList<Any?>()
        roomList.forEach {
            val map = LinkedHashMap<String, Any?>()
            map["id"] = it.id
            rooms.add(map)
        }
        val body = java.util.LinkedHashMap<String, Any?>()
        body["scene"] = scene
        body["sceneDeviceList"] = sceneDeviceList
        body["roomList"] = rooms

        request(mApi.updateSceneDev(body), tag, callBack)
    }

    /**
     * Builds the create body: meshId, name, one entry per device from getDevList with its current
     * readings, and the room ids.
     */
    private fun getCommonParams(
        meshId: String,
        name: String,
        roomList: List<RoomBean>,
        dataList: List<RoomBean>
    ): Map<String, Any?> {
        val scene = LinkedHashMap<String, Any?>()
        scene["meshId"] = meshId
        scene["sceneName"] = name
        val sceneDeviceList = java.util.ArrayList<Any?>()
        getDevList(dataList).forEach {
            val sceneDev = java.util.LinkedHashMap<String, Any?>()
            sceneDev["deviceId"] = it.id
            sceneDev["mac"] = it.address
            sceneDev["companyId"] = it.companyId
            sceneDev["productId"] = it.productId
            sceneDev["unitIndex"] = if (it is LoopBean) it.loopIndex else -1
            sceneDev["deviceBrightness"] = it.readLevel
            sceneDev["deviceTemperature"] = it.readCCT
            sceneDev["switchType"] = it.readOnOff
            sceneDeviceList.add(sceneDev)
        }
        val rooms = ArrayList<Any?>()
        roomList.forEach {
            val map = LinkedHashMap<String, Any?>()
            map["id"] = it.id
            rooms.add(map)
        }
        val body = java.util.LinkedHashMap<String, Any?>()
        body["scene"] = scene
        body["sceneDeviceList"] = sceneDeviceList
        body["roomList"] = rooms
        return body
    }

    /**
     * Devices with unitSize above 1 are added once by address. All others are expanded through
     * loopList with address-plus-loopIndex dedup, so such a device with an empty loopList
     * contributes nothing.
     */
    private fun getDevList(dataList: List<RoomBean>): ArrayList<MGDeviceBean> {
        val allDevList = java.util.ArrayList<MGDeviceBean>()
        dataList.forEach {
            val devs = java.util.ArrayList<MGDeviceBean>()
            devs.addAll(it.deviceList)
            it.groupList.forEach {
                devs.addAll(it.deviceList)
            }
            devs.forEach {
                if (it.productAttr.unitSize > 1) {
                    val isExists = !allDevList.none { added -> added.address == it.address }
                    if (!isExists) {
                        allDevList.add(it)
                    }
                } else {
                    it.loopList.forEach {
                        val isExists =
                            !allDevList.none { added -> added.address == it.address && added.loopIndex == it.loopIndex }
                        if (!isExists) {
                            allDevList.add(it)
                        }
                    }
                }
            }
        }
        return allDevList
    }

    /**
     * Lists scenes for MeshUtil's current mesh. A null room sends no roomId filter.
     */
    fun getSceneList(
        filterRoom: RoomBean?,
        tag: Any,
        callBack: BaseRequestBack<Map<String, List<SceneBean>>>
    ) {
        val map = LinkedHashMap<String, Any?>()
        map["meshId"] = MeshUtil.getInstance().meshId
        filterRoom?.let {
            map["roomId"] = it.id
        }
        request(mApi.getSceneList(map), tag, callBack)
    }

    fun updateSceneName(id: Long, name: String, tag: Any, callBack: BaseRequestBack<Any>) {
        val map = LinkedHashMap<String, Any?>()
        map["id"] = id
        map["sceneName"] = name
        request(mApi.updateSceneName(map), tag, callBack)
    }

    /**
     * Uses the same endpoint as updateSceneName, adding sceneType to the body.
     */
    fun updateScene(id: Long, name: String, sceneType: Int, tag: Any, callBack: BaseRequestBack<Any>) {
        val map = LinkedHashMap<String, Any?>()
        map["id"] = id
        map["sceneName"] = name
        map["sceneType"] = sceneType
        request(mApi.updateSceneName(map), tag, callBack)
    }

    fun delScene(id: Long, tag: Any, callBack: BaseRequestBack<Any>) {
        val map = LinkedHashMap<String, Any?>()
        map["id"] = id
        request(mApi.delScene(map), tag, callBack)
    }

    /**
     * Sends the moved scene's id together with the id of the scene whose position it takes.
     */
    fun updateSceneSort(
        scene: SceneBean,
        replaceItem: SceneBean,
        tag: Any,
        callBack: BaseRequestBack<Any>
    ) {
        val map = LinkedHashMap<String, Any?>()
        map["id"] = scene.id
        map["targetId"] = replaceItem.id
        request(mApi.updateSceneSort(map), tag, callBack)
    }

    //重置静态情景时间
    fun resetSceneStaticTime(staticSceneList: List<StaticSceneBean>) {
        // Keeps one running total across parents and their children in list order, writing each
        // total into absoluteDelayTime in place. For example, a parent at 100 with children at 50
        // and 30, followed by a parent at 200, gives 100, 150, 180 and 380. A null childs list is
        // skipped.
        var delay = 0
        staticSceneList.forEachIndexed { _, it ->
            delay += it.relativeDelayTime //累加延时总时间
            it.absoluteDelayTime = delay
            it.childs?.let {
                it.forEachIndexed { _, childItem ->
                    delay += childItem.relativeDelayTime
                    childItem.absoluteDelayTime = delay
                }
            }
        }
    }

}
