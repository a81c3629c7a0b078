/*
 * Loads a mesh's device list and changes triad panel settings, each through a server call on mApi
 * whose result reaches a BaseRequestBack via MyObserver on the Android main thread. The list call
 * reshapes the response map into typed floor, no-room and all-device lists before delivery. Each
 * settings call first needs the device's triadPanelConfig. It then sends the config id and new
 * values through updateTriadPanelConfig. Only on code 200 does it push the same values to the
 * panel through TriadPanelUtil, and it holds the result back briefly before the callback.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.sortKeyByDef
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.utils.ble.TriadPanelUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 商用项目
 * model
 */
class ComfortModel : BaseModel() {

    /**
     * 获取设备列表
     */
    fun getComfortDevList(
        meshId: String, tag: Any, callback: BaseRequestBack<Map<String, Any>>
    ) {
        val map = LinkedHashMap<String, Any>()
        map["meshId"] = meshId

        // The reshaping runs on a new thread, and flatMap always re-emits the response, so a
        // non-200 code or null data reaches the callback unchanged.
        mApi.getComfortList(map).subscribeOn(Schedulers.newThread()).flatMap { response ->
            if (response.code == 200) {
                response.data?.let {
                    // Re-serializing the untyped map entries and parsing them with getListType is
                    // how they become typed lists.
                    val floorJson = GsonUtils.toJson(it["floorList"])
                    val deviceJson = GsonUtils.toJson(it["deviceList"])

                    val floorList = GsonUtils.fromJson<MutableList<FloorBean>>(
                        floorJson, GsonUtils.getListType(FloorBean::class.java)
                    )
                    // The top-level deviceList is taken as the devices with no room.
                    val noRoomDeviceList = kotlin.collections.ArrayList<MGDeviceBean>()
                    val list = GsonUtils.fromJson<MutableList<MGDeviceBean>>(
                        deviceJson, GsonUtils.getListType(MGDeviceBean::class.java)
                    )
                    noRoomDeviceList.addAll(list)

                    val allDeviceList = kotlin.collections.ArrayList<MGDeviceBean>()
                    // Each room records its own device count, for example 3 for a room of three
                    // devices, and sorts its list by sortKeyByDef.
                    floorList.forEach { floor ->
                        floor.roomList.forEach { room ->
                            val devList = room.deviceList
                            allDeviceList.addAll(devList)
                            room.deviceCount = devList.size
                            devList.sortBy { dev -> dev.sortKeyByDef() }
                        }
                    }
                    allDeviceList.addAll(noRoomDeviceList)
                    // sortBy is stable, so this sortId order remains the tie-breaker when
                    // sortKeyByDef is applied later.
                    allDeviceList.sortBy { it.sortId }
                    // Gives every loop a back-reference to its owning device.
                    allDeviceList.forEach { dev ->
                        dev.loopList.forEach { it.device = dev }
                    }
                    noRoomDeviceList.sortBy { it.sortKeyByNew() }
                    allDeviceList.sortBy { it.sortKeyByDef() }

                    // The raw entries are overwritten and two keys are added; the room lists,
                    // noRoomDeviceList and allDeviceList share the same device objects.
                    it["floorList"] = floorList
                    it["noRoomDeviceList"] = noRoomDeviceList
                    it["allDeviceList"] = allDeviceList
                }
            }
            Observable.just(response)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }

    /**
     * 面板模式
     */
    fun updateTriadPanelMode(
        device: MGDeviceBean,
        panelMode: Int,
        tag: Any,
        callback: BaseRequestBack<ResultBean<Any>>
    ) {
        val config = device.triadPanelConfig
        // Without a config there is no id to update, so the callback gets an error and no request
        // is made.
        if (config == null) {
            callback.requestError(Throwable("数据丢失"))
            return
        }
        val params = LinkedHashMap<String, Any>()
        params["id"] = config.id
        params["triadPanelMode"] = panelMode
        // Changing the panel mode also sends relayMode 1.
        params["relayMode"] = 1
        // This runs on the main thread because updateTriadPanelConfig observes there; delay moves
        // emission to another scheduler, hence the second observeOn.
        updateTriadPanelConfig(params).flatMap {
            if (it.code == 200) {
                TriadPanelUtil.INSTANCE.sendPanelMode(panelMode, device)
                // The result reaches the callback 1 second after the panel command, against 200 ms
                // in the other setters.
                Observable.just(it).delay(1, TimeUnit.SECONDS)
            } else {
                Observable.just(it)
            }
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }

    /**
     * 开关模式
     */
    fun updateTriadPanelRelayMode(
        device: MGDeviceBean,
        relayMode: Int,
        tag: Any,
        callback: BaseRequestBack<ResultBean<Any>>
    ) {
        val config = device.triadPanelConfig
        if (config == null) {
            callback.requestError(Throwable("数据丢失"))
            return
        }
        val params = LinkedHashMap<String, Any>()
        params["id"] = config.id
        params["relayMode"] = relayMode
        updateTriadPanelConfig(params).flatMap {
            if (it.code == 200) {
                TriadPanelUtil.INSTANCE.sendRelayMode(relayMode, device)
                Observable.just(it).delay(200, TimeUnit.MILLISECONDS)
            } else {
                Observable.just(it)
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(MyObserver(tag, callback))
    }

    /**
     * 按键及背光亮度
     */
    fun updateLightnessConfig(
        device: MGDeviceBean,
        keyLightness: Int,
        bgLightness: Int,
        tag: Any,
        callback: BaseRequestBack<ResultBean<Any>>
    ) {
        val config = device.triadPanelConfig
        if (config == null) {
            callback.requestError(Throwable("数据丢失"))
            return
        }
        val params = LinkedHashMap<String, Any>()
        params["id"] = config.id
        params["bgLightness"] = bgLightness
        params["keyLightness"] = keyLightness
        updateTriadPanelConfig(params).flatMap {
            if (it.code == 200) {
                // TriadPanelUtil takes key lightness before background lightness.
                TriadPanelUtil.INSTANCE.sendBgLightness(keyLightness, bgLightness, device)
                Observable.just(it).delay(200, TimeUnit.MILLISECONDS)
            } else {
                Observable.just(it)
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(MyObserver(tag, callback))
    }

    /**
     * Same pattern as the other setters, storing the value as bgDuration.
     */
    fun updateDurationConfig(
        device: MGDeviceBean,
        duration: Int,
        tag: Any,
        callback: BaseRequestBack<ResultBean<Any>>
    ) {
        val config = device.triadPanelConfig
        if (config == null) {
            callback.requestError(Throwable("数据丢失"))
            return
        }
        val params = LinkedHashMap<String, Any>()
        params["id"] = config.id
        params["bgDuration"] = duration
        updateTriadPanelConfig(params).flatMap {
            if (it.code == 200) {
                TriadPanelUtil.INSTANCE.sendDuration(duration, device)
                Observable.just(it).delay(200, TimeUnit.MILLISECONDS)
            } else {
                Observable.just(it)
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(MyObserver(tag, callback))
    }

    /**
     * 修改面板配置
     */
    fun updateTriadPanelConfig(params: Map<String, Any>): Observable<ResultBean<ResultBean<Any>>> {
        // The request runs on the io scheduler and results are observed on the main thread.
        return mApi.updateTriadPanelConfig(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
