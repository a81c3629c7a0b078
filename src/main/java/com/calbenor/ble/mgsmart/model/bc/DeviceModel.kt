/*
 * Turns device, room, group and mesh requests into server calls: each method builds a parameter
 * map (or, for the OTA and sync calls, a list body) from beans and either passes the API
 * Observable to the inherited request helper with a tag and callback or returns it unsubscribed.
 * The two floor loaders run on the io scheduler, walk floors, rooms, devices and groups, publish a
 * group-id-to-name map to MeshUtil, and cache floors in MeshLocalStoage before MyObserver delivers
 * on the main thread. Many name and delete edits first record an AI-entity update and a mesh
 * change time for MeshUtil's current mesh id. The room-removal and room-move flows act on devices
 * over BLE only after a 200 reply, and throw ApiException otherwise so the observer gets an error.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.api.ApiRoom
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.MeshBean
import com.calbenor.ble.mgsmart.entity.app.OtaUpdateBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.local.MeshLocalStoage
import com.calbenor.ble.mgsmart.model.network.ApiException
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.utils.AppCommUtil
import com.calbenor.ble.mgsmart.utils.ble.DeviceUtil
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import com.calbenor.ble.mgsmart.utils.ble.ProductAttrUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 主要负责线上与本地相结合的数据操作
 */
class DeviceModel : BaseModel() {


    /**
     * 获取所有的设备数据
     */
    fun getAllData(
        meshId: String,
        tag: Any,
        callback: BaseRequestBack<List<FloorBean>>
    ) {
        //离线状态
        if (AppCommUtil.isOffline) {
            // In offline mode the cached offline floors are wrapped with code 200 and handed to
            // the callback at once, on the calling thread, with no network request and none of the
            // flattening below.
            val offLineData = MeshLocalStoage.getInstance().offlineData
            val bean = ResultBean<List<FloorBean>>()
            bean.setCode(200)
            bean.setData(offLineData)
            callback.requestSuccess(bean)
            return
        }
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId

        // The work inside flatMap runs on the io thread, so the floor beans are mutated off the
        // main thread before the callback sees them.
        mApi.getAllData(map)
            .subscribeOn(Schedulers.io())
            .flatMap { serviceData: ResultBean<Map<String, List<FloorBean>>> ->
                val copyData = ArrayList<MGDeviceBean>()
                // Maps group id to display name. Keys are overwritten in visit order: within a
                // room the named groups are written after the room's three group ids, and later
                // rooms overwrite earlier ones with the same id.
                val groupNames = mutableMapOf<Int, String>()
                var result = emptyList<FloorBean>()

                // A non-200 code or null data leaves result empty. A 200 reply without a floorList
                // key falls back to the offline floors.
                if (serviceData.getCode() == 200) {
                    val data = serviceData.getData()
                    if (data != null) {
                        result = data["floorList"]
                            ?: MeshLocalStoage.getInstance().offlineData
                    }
                }
                // The loops below modify the FloorBean objects from the response in place, and the
                // same objects are then cached and returned.
                for (floor in result) {
                    val rooms = floor.roomList
                    for (room in rooms) {
                        groupNames[room.roomGroupId] = room.roomName
                        groupNames[room.lightGroupId] = room.roomName
                        groupNames[room.curtainsGroupId] = room.roomName

                        val roomDevices = ArrayList<MGDeviceBean>()
                        for (device in room.deviceList) {
                            // Every loop gets a back-reference to its parent device. For a product
                            // that can split loops, the loops take the device's place in the room
                            // list; otherwise the device itself is kept. Example: a device with 3
                            // loops gives 3 entries if canSplitLoop() is true and 1 entry if it is
                            // false.
                            device.loopList.forEach {
                                it.device = device
                                if (device.productAttr.canSplitLoop()) {
                                    roomDevices.add(it)
                                }
                            }
                            if (!device.productAttr.canSplitLoop()) {
                                roomDevices.add(device)
                            }
                        }
                        // The existing list is cleared and refilled instead of being replaced, so
                        // any other holder of room.deviceList sees the flattened contents.
                        room.deviceList.clear()
                        room.deviceList.addAll(roomDevices)
                        val groupList = room.groupList
                        groupList.forEach { group ->
                            groupNames[group.groupId] = group.groupName

                            // Group members are flattened by the same rule as room devices, so a
                            // splittable device in a group is replaced by all of its loops.
                            val devList = ArrayList<MGDeviceBean>()
                            group.deviceList.forEach { dev ->
                                dev.loopList.forEach {
                                    it.device = dev
                                }
                                if (dev.productAttr.canSplitLoop()) {
                                    devList.addAll(dev.loopList)
                                } else {
                                    devList.add(dev)
                                }
                            }
                            group.deviceList.clear()
                            group.deviceList.addAll(devList)
                        }
                        // Groups are sorted in place by ascending sortIndex, which is the order
                        // callers receive.
                        groupList.sortBy { it.sortIndex }
                        copyData.addAll(room.deviceList.filter { it.deviceType == DeviceType.triadPanel })
                    }
                }
                // Names are published before the result is emitted, so code reacting to the
                // callback can already resolve group ids.
                MeshUtil.getInstance().setGroupNamesMap(groupNames)
                // This cache is what getAllDataFromLocal returns afterwards.
                MeshLocalStoage.getInstance().serviceData = result
                // The server's code is passed through even when it is not 200. In that case the
                // data is the empty list.
                val resultBean = ResultBean<List<FloorBean>>()
                resultBean.setCode(serviceData.getCode())
                resultBean.setData(result)
                MeshLocalStoage.getInstance().serviceData = result

                Observable.just(resultBean)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }

    /**
     * Returns the raw server call with no threading, flattening, name map or caching. The
     * subscriber chooses schedulers and handles the map itself.
     */
    fun getAllData(
        meshId: String
    ): Observable<ResultBean<Map<String, List<FloorBean>>>> {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId
        return mApi.getAllData(map)
    }

    /**
     * Unlike getAllData, this path does not check offline mode and does not flatten loops. It
     * works from a stored copy of the unmodified server floors that is kept fresh by an update
     * time.
     */
    fun getMeshData(
        meshId: String,
        needRefresh: Boolean,
        tag: Any,
        callback: BaseRequestBack<List<FloorBean>>
    ) {
        // The stored copy is used only when no refresh is requested, AppCommUtil does not report
        // the mesh as stale, and stored data exists. Otherwise the method falls through to the
        // network.
        if (!needRefresh && !AppCommUtil.meshDataNeedToUpdate(meshId)) {
            val localData = MeshLocalStoage.getInstance().readOriginalMeshData()
            if (localData != null) {
                val bean = ResultBean<List<FloorBean>>()
                bean.setCode(200)
                bean.setData(localData)
                callback.requestSuccess(bean)
                return
            }
        }

        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId

        mApi.getAllData(map)
            .subscribeOn(Schedulers.io())
            .flatMap { serviceData: ResultBean<Map<String, List<FloorBean>>> ->
                val groupNames = mutableMapOf<Int, String>()
                var result = emptyList<FloorBean>()

                if (serviceData.getCode() == 200) {
                    val data = serviceData.getData()
                    if (data != null) {
                        val floorList = data["floorList"]
                        // The name map, the update time and the stored copy are written only when
                        // floorList is present. On any other reply the caches stay untouched and
                        // the callback gets an empty list with the server's code.
                        if (floorList != null) {
                            result = floorList
                            for (floor in floorList) {
                                for (room in floor.roomList) {
                                    groupNames[room.roomGroupId] = room.roomName
                                    groupNames[room.lightGroupId] = room.roomName
                                    groupNames[room.curtainsGroupId] = room.roomName
                                    room.groupList.forEach { groupNames[it.groupId] = it.groupName }
                                }
                            }
                            // This passes names built from the floors, as getAllData does.
                            MeshUtil.getInstance().setGroupNamesMap(groupNames)
                            // Recording the time here is what lets later calls with needRefresh
                            // false take the local branch above.
                            AppCommUtil.saveMeshDataUpdateTime(meshId)
                            MeshLocalStoage.getInstance().saveOriginalMeshData(floorList)
                        }
                    }
                }

                val resultBean = ResultBean<List<FloorBean>>()
                resultBean.setCode(serviceData.getCode())
                resultBean.setData(result)

                Observable.just(resultBean)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }

    /**
     * Returns the floors most recently stored by getAllData's network path. These are the
     * flattened, sorted beans, not the original server copy.
     */
    fun getAllDataFromLocal(): List<FloorBean> {
        return MeshLocalStoage.getInstance().serviceData
    }

    /**
     * 根据设备类型获取其列表
     */
    fun getAllDeviceByType(
        meshId: String,
        type: DeviceType,
        tag: Any,
        callback: BaseRequestBack<Map<String, List<MGDeviceBean>>>
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId
        // The enum's key, not its name, is what goes to the server.
        map["deviceType"] = type.key
        val observable = mApi.getAllDeviceByType(map)
        request(observable, tag, callback)
    }

    /**
     * 获取无房间的设备列表
     */
    fun getDeviceListNoRoom(
        meshId: String,
        tag: Any,
        callback: BaseRequestBack<Map<String, List<MGDeviceBean>>>
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId
        val observable = mApi.getDeviceListNoRoom(map)
        request(observable, tag, callback)
    }

    /**
     * 获取所有设备列表
     */
    fun getAllDevice(
        meshId: String,
        tag: Any,
        callback: BaseRequestBack<Map<String, ArrayList<MGDeviceBean>>>
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId
        val observable = mApi.getAllDevice(map)
        request(observable, tag, callback)
    }

    /**
     * 获取所有设备列表
     */
    fun getAllDevice(
        meshId: String
    ): Observable<ResultBean<Map<String, ArrayList<MGDeviceBean>>>> {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId
        return mApi.getAllDevice(map)
    }

    fun getDeviceListNoRoom(meshId: String, tag: Any):
            Observable<ResultBean<Map<String, List<MGDeviceBean>>>> {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId
        return mApi.getDeviceListNoRoom(map)
    }

    /**
     * 获取有房间的设备列表
     */
    fun getDeviceListInRoom(
        meshId: String,
        deviceType: DeviceType?,
        tag: Any,
        callback: BaseRequestBack<Map<String, List<FloorBean>>>
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId
        // When deviceType is null the key is left out entirely, so the request is filtered by mesh
        // only.
        if (deviceType != null) {
            map["deviceType"] = deviceType.key
        }
        val observable = mApi.getDeviceListInRoom(map)
        request(observable, tag, callback)
    }

    /**
     * 向服务器添加设备
     */
    fun putDevice(
        meshId: String,
        deviceList: List<MGDeviceBean>,
        tag: Any,
        callback: BaseRequestBack<Map<String, List<String>>>
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId
        // Each device becomes a plain map of the fields the add endpoint reads. The type is taken
        // from the product attributes, not from the device itself.
        val deviceListCopy = ArrayList<Any>()
        for (bean in deviceList) {
            val chidBean: MutableMap<String, Any> = mutableMapOf()
            chidBean["mac"] = bean.address
            chidBean["deviceName"] = bean.deviceName
            chidBean["appId"] = bean.appId
            chidBean["productId"] = bean.productId
            chidBean["companyId"] = bean.companyId
            chidBean["versionMajor"] = bean.versionMajor
            chidBean["versionMinor"] = bean.versionMinor
            chidBean["deviceType"] = bean.productAttr.deviceType.key

            // unitSize is the number of unit entries, or 1 when deviceBean or its unit list is
            // null. Example: 4 units give 4, and a missing deviceBean gives 1.
            chidBean["unitSize"] = bean.deviceBean?.unitInfoList?.size ?: 1
            deviceListCopy.add(chidBean)
        }
        map["deviceList"] = deviceListCopy
        val observable = mApi.addDevice(map)
        request(observable, tag, callback)
    }

    /**
     * 删除设备
     */
    fun delDevice(
        meshId: String,
        dev: MGDeviceBean,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        // The bookkeeping uses MeshUtil's current mesh id, not the meshId argument. It happens
        // before the request is sent, whatever the outcome.
        AppCommUtil.updateAIEntity(MeshUtil.getInstance().getMeshId(), true)
        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().getMeshId())
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId
        map["mac"] = dev.address
        // A LoopBean deletes only its own unit, identified by loop index. Any other device sends
        // -1 for the whole device.
        map["unitIndex"] = (dev as? LoopBean)?.loopIndex ?: -1
        request(mApi.delDevice(map), tag, callback)
    }


    /**
     * 删除设备
     */
    fun delDevice(
        meshId: String,
        dev: MGDeviceBean
    ): Observable<ResultBean<Any>> {
        // The bookkeeping runs when this method is called, even if the returned Observable is
        // never subscribed.
        AppCommUtil.updateAIEntity(MeshUtil.getInstance().getMeshId(), true)
        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().getMeshId())
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId
        map["mac"] = dev.address
        map["unitIndex"] = (dev as? LoopBean)?.loopIndex ?: -1
        return mApi.delDevice(map)
    }

    /**
     * 更新设备名称
     */
    fun updateDeviceName(
        meshId: String,
        dev: MGDeviceBean,
        newName: String,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        AppCommUtil.updateAIEntity(MeshUtil.getInstance().getMeshId(), true)
        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().getMeshId())
        val map: MutableMap<String, Any> = mutableMapOf()
        map["mac"] = dev.address
        map["meshId"] = meshId
        map["deviceName"] = newName
        request(mApi.updateDeviceInfo(map), tag, callback)
    }

    /**
     * Uses the same device-info endpoint as a rename but sends productId instead of a name, with
     * no AI or change-time bookkeeping.
     */
    fun converterPID(
        meshId: String,
        dev: MGDeviceBean,
        newPid: Int,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["mac"] = dev.address
        map["meshId"] = meshId
        map["productId"] = newPid
        request(mApi.updateDeviceInfo(map), tag, callback)
    }


    /**
     * 更新子设备名称
     */
    fun updateLoopName(loop: LoopBean, newName: String, tag: Any, callback: BaseRequestBack<Any>) {
        AppCommUtil.updateAIEntity(MeshUtil.getInstance().getMeshId(), true)
        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().getMeshId())
        val map: MutableMap<String, Any> = mutableMapOf()
        map["unitId"] = loop.unitId
        map["unitIndex"] = loop.loopIndex
        map["unitName"] = newName
        val observable = mApi.updateLoop(map)
        request(observable, tag, callback)
    }

    /**
     * Branch order matters: LoopBean is an MGDeviceBean (loops are stored in MGDeviceBean lists
     * above), so it must be matched first. Otherwise a loop rename would go to the device-info
     * endpoint.
     */
    fun updateName(control: IControl, newName: String): Observable<ResultBean<Any>> {
        AppCommUtil.updateAIEntity(MeshUtil.getInstance().getMeshId(), true)
        AppCommUtil.saveMeshChangeTime(MeshUtil.getInstance().getMeshId())
        val map: MutableMap<String, Any> = mutableMapOf()
        return when (control) {
            is GroupBean -> {
                map["groupName"] = newName
                map["id"] = control.id
                mApi.updateGroupName(map)
            }
            is LoopBean -> {
                map["unitId"] = control.unitId
                map["unitIndex"] = control.loopIndex
                map["unitName"] = newName
                mApi.updateLoop(map)
            }
            is MGDeviceBean -> {
                map["mac"] = control.address
                map["deviceName"] = newName
                map["meshId"] = MeshUtil.getInstance().getMeshId()
                mApi.updateDeviceInfo(map)
            }
            else -> {
                // Any other IControl yields an Observable that fails when subscribed. The
                // bookkeeping above has already run by then.
                Observable.error(ApiException("类型错误！"))
            }
        }

    }

    /**
     * 更新设备功能IDs
     */
    fun updateFunIds(dev: MGDeviceBean, functionIds: String, tag: Any, callback: BaseRequestBack<Any>) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["mac"] = dev.address
        map["meshId"] = MeshUtil.getInstance().getMeshId()
        // The functionIds string is sent exactly as given. Its format is set by the caller.
        map["functionIds"] = functionIds
        request(mApi.updateDeviceInfo(map), tag, callback)
    }

    fun removeFormRoom(device: MGDeviceBean, tag: Any, callback: BaseRequestBack<Any>) {
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["id"] = device.id
        map["unitIndex"] = (device as? LoopBean)?.loopIndex ?: -1
        map["groupId"] = device.groupId
        // Any non-200 reply is thrown inside flatMap, so the local regrouping is skipped and the
        // observer receives the ApiException.
        mApi.removeFromRoom(map).subscribeOn(Schedulers.newThread()).flatMap {
            if (it.code != 200) {
                throw ApiException(it.msg)
            }
            // The groups come from the first unit's groupList when units exist, otherwise from the
            // product's default groups. They are null when deviceBean is null, and then no BLE
            // regrouping happens.
            val list = device.deviceBean?.let { dev ->
                if (dev.unitInfoList.size > 0) {
                    dev.unitInfoList[0].groupList
                } else {
                    device.productAttr.defGroup
                }
            }
            // Example: groups [5, 120, 300] become [120, 300], because 5 lies in the inclusive
            // range 1..100.
            val realGroupList = list?.filter { data -> data !in 1..100 }

            // 去掉 1..100 范围内的组号后重新设置设备的组
            realGroupList?.let { MeshUtil.getInstance().setGroup(device, it) }
            // The success reply reaches the callback only 500 ms after setGroup was issued.
            Observable.just(it).delay(500, TimeUnit.MILLISECONDS)
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(MyObserver(tag, callback))
    }

    /**
     * Runs two requests in sequence. The product list is fetched whatever code the device-type
     * request returned.
     */
    fun getDeviceTypeList(tag: Any, callback: BaseRequestBack<Boolean>) {
        mApi.getDeviceTypes()
            .subscribeOn(Schedulers.io())
            .flatMap{
                if (it.code == 200) {
                    val data = it.data
                    if (data != null) {
                        val typeList = data["deviceTypeList"]
                        if (typeList != null) {
                            // Each list is stored in ProductAttrUtil only on a 200 reply with the
                            // expected key present.
                            ProductAttrUtil.getInstance().setAttrMap(typeList)
                        }
                    }
                }
                // Switching to the second request here means the final code and message describe
                // only the third-party product call.
                mApi.getThirdProductList(mutableMapOf())
            }
            .subscribeOn(Schedulers.io())
            .flatMap {
                if (it.code == 200) {
                    val data = it.data
                    if (data != null) {
                        val thirdList = data["thirdPartyProduct"]
                        if (thirdList != null) {
                            ProductAttrUtil.getInstance().setThirdDevProduct(thirdList)
                        }
                    }
                }
                val bean = ResultBean<Boolean>()
                // Data is always true. The caller has to check the code to know whether the second
                // request succeeded.
                bean.setData(true)
                bean.setCode(it.code)
                bean.msg = it.msg
                Observable.just(bean)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))


    }

    fun moveDeviceToRoom(room: RoomBean, deviceList: List<MGDeviceBean>, tag: Any, callback: BaseRequestBack<Any>) {
        val map: MutableMap<String, Any> = mutableMapOf()
        // The room is sent as its id and its three group ids, which the server needs to regroup
        // the moved devices.
        val apiRoom = ApiRoom(
            room.id,
            room.roomGroupId,
            room.lightGroupId,
            room.curtainsGroupId
        )
        val list = mutableListOf<Any>()
        deviceList.forEach { dev ->
            list.add(mutableMapOf<String, Any?>().also {
                it["id"] = dev.id
                // A LoopBean moves only its unit. Any other device sends -1 for the whole device.
                it["unitIndex"] = (dev as? LoopBean)?.loopIndex ?: -1
            })
        }
        map["deviceList"] = list
        map["room"] = apiRoom
        mApi.moveToRoom(map).subscribeOn(Schedulers.newThread()).flatMap { resultBean ->
            if (resultBean.code != 200) {
                // Any non-200 reply is thrown, so no device is moved locally and the observer
                // receives the error.
                throw ApiException(resultBean.msg)
            }

            // Zipping with a 20 ms interval spaces the moveToRoom calls. Example: 3 devices move
            // at about 20, 40 and 60 ms, and the zip completes once the device list runs out.
            val devObservable = Observable.fromIterable(deviceList)
            val timerObservable = Observable.interval(20, TimeUnit.MILLISECONDS)
            Observable.zip(devObservable,
                timerObservable,
                BiFunction { dev: MGDeviceBean, _: Long ->
                    DeviceUtil.moveToRoom(dev, room , isNewDevice = false)
                    // The same result bean is reused for every emission, with its data pointing at
                    // the device just moved.
                    resultBean.setData(dev)
                    resultBean
                })
        }.filter {
            // Only the emission for the last device passes, so the callback fires once, after
            // every move has been issued. With an empty list nothing is emitted and no data is
            // delivered.
            it.data == deviceList.last()
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(MyObserver(tag, callback))
    }

    fun updateDevice(
        dev: MGDeviceBean,
        name: String,
        room: RoomBean?,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        val map = mutableMapOf<String, Any>()
        map["deviceId"] = dev.id
        // A loop is renamed as a unit with its loop index. A whole device sends deviceName with
        // unitIndex -1.
        if (dev is LoopBean) {
            map["unitName"] = name
            map["unitIndex"] = dev.loopIndex
        } else {
            map["deviceName"] = name
            map["unitIndex"] = -1
        }
        // roomId is added only when a room is given, so a null room changes the name alone.
        if (room != null) {
            map["roomId"] = room.id
        }
        request(mApi.updateDevice(map), tag, callback)
    }

    fun saveLog(logBean: HistoryMsgBean, tag: Any, callback: BaseRequestBack<Any>) {
        val map = mutableMapOf<String, Any>()
        // The log is filed under MeshUtil's current mesh id, not a mesh passed in by the caller.
        map["meshId"] = MeshUtil.getInstance().getMeshId()
        map["content"] = logBean.content
        map["targetType"] = logBean.targetType
        map["functionType"] = logBean.functionType
        request(mApi.saveLog(map),tag,callback)
    }

    fun updateDeviceSort(
        dev: MGDeviceBean,
        replaceItem: MGDeviceBean,
        tag: Any,
        callBack: BaseRequestBack<Any>
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        // Both devices are identified by their sortId, not their id.
        map["id"] = dev.sortId
        map["targetId"] = replaceItem.sortId
        request(mApi.updateDeviceSort(map), tag, callBack)
    }

    fun updateDeviceGroupSort(
        from: IControl,
        target: IControl,
        tag: Any,
        callBack: BaseRequestBack<Any>
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = MeshUtil.getInstance().getMeshId()
        // Groups and devices send their own id, and any other IControl sends an empty string. The
        // type flag is 2 for a group and 1 for everything else, including unknown types.
        map["fromId"] = when (from) {
            is GroupBean -> from.id
            is MGDeviceBean -> from.id
            else -> ""
        }

        map["fromType"] = if (from is GroupBean) 2 else 1
        map["fromSortIndex"] = when (from) {
            is GroupBean -> from.sortIndex
            is MGDeviceBean -> from.sortIndex
            else -> ""
        }
        // Only devices carry a unit value, taken from loopIndex2Service. Groups leave the key out.
        if (from is MGDeviceBean) {
            map["fromUnit"] = from.loopIndex2Service
        }

        map["replaceId"] = when (target) {
            is GroupBean -> target.id
            is MGDeviceBean -> target.id
            else -> ""
        }

        map["replaceType"] = if (target is GroupBean) 2 else 1
        map["replaceSortIndex"] = when (target) {
            is GroupBean -> target.sortIndex
            is MGDeviceBean -> target.sortIndex
            else -> ""
        }
        // Same rule as for the source: only a device target sends a unit value.
        if (target is MGDeviceBean) {
            map["replaceUnit"] = target.loopIndex2Service
        }
        request(mApi.updateDeviceGroupSort(map), tag, callBack)
    }

    /**
     * 移除设备
     */
    fun dropDevice(dev: MGDeviceBean, tag: Any, callback: BaseRequestBack<Any>) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = dev.id
        request(mApi.dropDevice(map), tag, callback)
    }

    /**
     * 获取设备的详细信息
     */
    fun getDeviceDetail(dev: MGDeviceBean, tag: Any, callback: BaseRequestBack<Map<String, Any>>) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = dev.id
        request(mApi.getDeviceDetail(map), tag, callback)
    }

    /**
     * 替换某个设备
     */
    fun replaceDevice(
        oldDev: MGDeviceBean, newDev: MGDeviceBean, tag: Any, callback:
        BaseRequestBack<Any>
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = MeshUtil.getInstance().getMeshId()
        // mac is the new device and replaceMac the one it takes over from, both under the current
        // mesh.
        map["mac"] = newDev.address
        map["replaceMac"] = oldDev.address
        request(mApi.replaceDev(map), tag, callback)
    }

    fun getDevFromRoom(room: RoomBean): Observable<ResultBean<Map<String, Any>>> {
        val map = mutableMapOf<String, Any>()
        map["id"] = room.id
        return mApi.getDevFromRoom(map)
    }


    /**
     * Sends a JSON list through getRequestBody instead of a parameter map, with one entry per
     * firmware carrying appId and major/minor version.
     */
    fun checkOtaUpdate(data: List<OtaUpdateBean>): Observable<ResultBean<Map<String, List<OtaUpdateBean>>>> {
        val body = mutableListOf<Any?>()
        for (otaBean in data) {
            val item = mutableMapOf<String, Any?>()
            item["appId"] = otaBean.appId
            item["versionMajor"] = otaBean.versionMajor
            item["versionMinor"] = otaBean.versionMinor
            body.add(item)
        }
        return mApi.checkOtaUpdate(getRequestBody(body))
    }

    /**
     * One entry per device, each repeating MeshUtil's current mesh id, so the server can update
     * base info for the whole list in one call.
     */
    fun syncDevListInfo(data: List<MGDeviceBean>): Observable<ResultBean<Any>> {
        val body = mutableListOf<Any?>()
        for (mgDeviceBean in data) {
            val item = mutableMapOf<String, Any?>()
            item["mac"] = mgDeviceBean.address
            item["meshId"] = MeshUtil.getInstance().getMeshId()
            item["appId"] = mgDeviceBean.appId
            item["versionMajor"] = mgDeviceBean.versionMajor
            item["versionMinor"] = mgDeviceBean.versionMinor
            body.add(item)
        }
        return mApi.syncDevListBaseInfo(getRequestBody(body))
    }

    fun getMeshInfo(meshId: String, tag: Any, callback: BaseRequestBack<Map<String, MeshBean>>) {
        val map = mutableMapOf<String, Any>()
        map["meshId"] = meshId
        request(mApi.getMeshInfo(map), tag, callback)
    }
}
