/*
 * Builds request parameter maps for the safety and sensor endpoints of getMApi(), then either
 * passes the resulting observable to BaseModel.request with a tag and callback, or returns it for
 * the caller to subscribe. getSafetyDevList is the one method with its own pipeline. It runs the
 * call on a new thread and reshapes the floor and sensor lists inside flatMap. It then writes the
 * derived lists back into the response data map and delivers the response on the Android main
 * thread through MyObserver. The save and delete methods return unsubscribed observables, so no
 * request is sent until the caller subscribes.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.LoopBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorInfoBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorSceneSetBean
import com.calbenor.ble.mgsmart.entity.app.device.sensor.SensorTargetSetBean
import com.calbenor.ble.mgsmart.entity.app.device.sortKeyByDef
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 安防数据获取 model
 */
class SafetyModel : BaseModel() {
    /**
     * 获取安防列表
     */
    fun getSafetyDevList(meshId: String, tag: Any, callback: BaseRequestBack<Map<String, Any>>) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map.put("meshId", meshId)
        getMApi().getSafeDeviceList(map)
                .subscribeOn(Schedulers.newThread())
                .flatMap { response: ResultBean<Map<String, Any>> ->
                    val data = response.data
                    // Only a code of 200 with non-null data is reshaped. Any other response passes
                    // through untouched, so callbacks cannot assume the derived keys exist.
                    if (response.code == 200 && data != null) {
                        // The raw values from the generic map are serialized back to JSON and then
                        // parsed with typed list types, which turns loose map structures into
                        // FloorBean and MGDeviceBean objects.
                        val sFloorList = GsonUtils.toJson(data["floorList"])
                        val sDeviceList = GsonUtils.toJson(data["sensors"])

                        val floorList = GsonUtils.fromJson<List<FloorBean>>(sFloorList, GsonUtils.getListType(FloorBean::class.java))
                        // The sensors listed under "sensors" are copied into their own list so
                        // they can be sorted apart from allDevice.
                        val noRoomDeviceList = arrayListOf<MGDeviceBean>()
                        val deviceList = GsonUtils.fromJson<List<MGDeviceBean>>(sDeviceList, GsonUtils.getListType(MGDeviceBean::class.java))
                        noRoomDeviceList.addAll(deviceList)
                        val allDevice = arrayListOf<MGDeviceBean>()
                        // Each room's devices are added to allDevice before that room's list is
                        // sorted, and deviceCount records the room size; rooms with zero or one
                        // device skip sorting.
                        floorList.forEach { floor ->
                            floor.roomList.forEach { room ->
                                allDevice.addAll(room.deviceList)
                                room.deviceCount = room.deviceList.size
                                room.deviceList.let { roomDeviceList ->
                                    if (roomDeviceList.size > 1) {
                                        roomDeviceList.sortBy {
                                            it.sortKeyByDef()
                                        }
                                    }
                                }
                            }
                        }
                        // allDevice now holds every room device followed by every sensor from the
                        // "sensors" list.
                        allDevice.addAll(noRoomDeviceList)
                        // sortBy is stable, so the later sortKeyByDef sort decides the final
                        // order, and this getSortId order only survives among devices whose
                        // sortKeyByDef keys are equal.
                        if (allDevice.size > 1) {
                            allDevice.sortBy {
                                it.getSortId()
                            }
                        }
                        // Every loop gets a back-reference to its owning device; walking allDevice
                        // covers both room devices and sensors from the "sensors" list.
                        allDevice.forEach { device ->
                            device.loopList.forEach { loop ->
                                loop.device = device
                            }
                        }

                        // This list is ordered by sortKeyByNew, while room lists and allDevice are
                        // ordered by sortKeyByDef.
                        noRoomDeviceList.let { noRoomDeviceList ->
                            if (noRoomDeviceList.size > 1) {
                                noRoomDeviceList.sortBy {
                                    it.sortKeyByNew()
                                }
                            }
                        }
                        allDevice.let { allDevice ->
                            if (allDevice.size > 1) {
                                allDevice.sortBy {
                                    it.sortKeyByDef()
                                }
                            }
                        }
                        // 解析结果写回响应数据
                        val resultData = response.data as MutableMap<String, Any>?
                        resultData?.put("floorList", floorList)
                        // "floorList" now holds the parsed FloorBean list instead of the raw
                        // value, and these two new keys carry the lists built above; the cast
                        // above requires the response data map to be mutable.
                        resultData?.put("noRoomDeviceList", noRoomDeviceList)
                        resultData?.put("allDeviceList", allDevice)
                    }
                    // The response is re-emitted whether or not it was reshaped, so MyObserver
                    // also receives non-200 responses.
                    Observable.just(response)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MyObserver(tag, callback))
    }

    /**
     * 保存传感器灵敏度配置
     */
    fun saveSensorConfig(config: SensorInfoBean, sensorDev: MGDeviceBean): Observable<ResultBean<Any>> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        // Request keys differ from property names in places, for example isFallowEnable is sent as
        // "fallow" and sensitive as "sensitivity".
        map.put("deviceId", sensorDev.id)
        map.put("enable", config.isEnable)
        map.put("active", config.isActiveEnable)
        map.put("fallow", config.isFallowEnable)
        map.put("sleep", config.isSleepEnable)
        map.put("sensitivity", config.sensitive)
        map.put("startHour", config.startHour)
        map.put("startMinute", config.startMinute)
        map.put("endHour", config.endHour)
        map.put("endMinute", config.endMinute)
        map.put("sensorsObjectId", config.sensorsObjectId)
        // The call is returned without schedulers or a subscriber, so the caller chooses the
        // threads and starts the request.
        return getMApi().saveSensorConfig(map)
    }

    /**
     * 保存传感器目标对象配置
     */
    fun saveSensorTargetConfig(config: SensorTargetSetBean, sensorDev: MGDeviceBean): Observable<ResultBean<Any>> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        val controlTarget = config.controlTarget
        map.put("deviceId", sensorDev.id)
        // A RoomBean, GroupBean or MGDeviceBean target sends its id; a target of any other type
        // sends an empty string.
        map.put("controlTargetId", if (controlTarget is RoomBean) {
            controlTarget.id
        } else if (controlTarget is GroupBean) {
            controlTarget.id
        } else if (controlTarget is MGDeviceBean) {
            controlTarget.id
        } else {
            ""
        })
        // The value is fixed, so saving a target always sends it as enabled.
        map.put("enable", true)
        map.put("controlTargetType", config.controlTargetType)
        map.put("stepLevel1", config.stepLevel1)
        map.put("stepLevel2", config.stepLevel2)
        map.put("stepLevel3", config.stepLevel3)
        map.put("stepTime1", config.stepTime1)
        map.put("stepTime2", config.stepTime2)
        map.put("offDuration", config.offDuration)
        // deviceTemperature is filled from stepCtl1.
        map.put("deviceTemperature", config.stepCtl1)
        map.put("hue", config.hue)
        map.put("saturation", config.saturation)
        // A null targetDeviceType sends an empty string.
        map.put("deviceType", config.targetDeviceType?.key ?: "")
        map.put("functionId", config.functionId)
        // A LoopBean target also sends its loopIndex as unitIndex; no other target type sends
        // unitIndex.
        if (config.controlTarget is LoopBean) {
            map.put("unitIndex", (config.controlTarget as LoopBean).loopIndex)
        }
        return getMApi().saveSensorTargetConfig(map)
    }

    /**
     * 保存传感器场景配置
     */
    fun saveSensorSceneConfig(config: SensorSceneSetBean, sensorDev: MGDeviceBean): Observable<ResultBean<Any>> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map.put("deviceId", sensorDev.id)
        map.put("stepTime", config.stepTime)
        // A scene takes precedence: its id is sent if stepScene1 is set; otherwise stepAdvance1's
        // gatewayId is used; otherwise an empty string. For example, a null stepScene1 with
        // stepAdvance1 set sends the gatewayId.
        map.put("step1SceneId", if (config.stepScene1 != null)
            config.stepScene1?.id ?: ""
        else if (config.stepAdvance1 != null)
            config.stepAdvance1?.gatewayId ?: ""
        else
            ""
        )
        // Step 2 is resolved the same way, independently of step 1.
        map.put("step2SceneId", if (config.stepScene2 != null)
            config.stepScene2?.id ?: ""
        else if (config.stepAdvance2 != null)
            config.stepAdvance2?.gatewayId ?: ""
        else
            ""
        )
        return getMApi().saveSensorSceneConfig(map)
    }

    /**
     * 获取传感器基本参数
     */
    fun getSensorConfig(sensorDev: MGDeviceBean, tag: Any, callback: BaseRequestBack<Map<String, Any>>) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map.put("deviceId", sensorDev.id)
        // BaseModel.request subscribes and reports to the callback under the given tag.
        request(getMApi().getSensorConfig(map), tag, callback)
    }

    /**
     * 获取传感器目标对象参数
     */
    fun getSensorTargetConfig(control: IControl, tag: Any, callback: BaseRequestBack<Map<String, Any>>) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        // For example, a GroupBean sends its id here and type code 2 below; a control of any other
        // type sends an empty id and code 0.
        val deviceId: Any = if (control is MGDeviceBean) {
            control.id
        } else if (control is GroupBean) {
            control.id
        } else if (control is RoomBean) {
            control.id
        } else {
            ""
        }
        map["controlTargetId"] = deviceId
        // Type codes: 1 device, 2 group, 4 room, 0 anything else.
        map.put("controlTargetType", if (control is MGDeviceBean) {
            1
        } else if (control is GroupBean) {
            2
        } else if (control is RoomBean) {
            4
        } else {
            0
        })
        // Only devices send a unit index, taken from loopIndex2Service; groups, rooms and other
        // controls send an empty string.
        map.put("unitIndex", if (control is MGDeviceBean) control.loopIndex2Service else "")

        request(getMApi().getSensorTargetConfig(map), tag, callback)
    }

    /**
     * 获取传感器场景
     */
    fun getSensorSceneConfig(sensorConfig: SensorInfoBean, tag: Any, callback: BaseRequestBack<Map<String, Any>>) {
        val map: MutableMap<String, Any> = LinkedHashMap()
        // This lookup is keyed by the sensor config's own id under "sensorsId", whereas the other
        // sensor calls send the device id.
        map.put("sensorsId", sensorConfig.id)
        request(getMApi().getSensorSceneConfig(map), tag, callback)
    }

    /**
     * 删除传感器目标设置
     */
    fun delSensorTarget(sensorDev: MGDeviceBean): Observable<ResultBean<Any>> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        map.put("deviceId", sensorDev.id)
        // Only the sensor's deviceId is sent, with no target id, and the returned observable does
        // nothing until the caller subscribes.
        return getMApi().delSensorTargetConfig(map)
    }
}
