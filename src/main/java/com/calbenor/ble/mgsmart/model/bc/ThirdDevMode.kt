/*
 * Wraps server calls for third-party devices: each method turns its arguments into a parameter map
 * and hands the matching mApi call to BaseModel's request with the caller's tag and callback.
 * getLifeDevList subscribes on its own instead. It reshapes the response on a new thread, then
 * delivers it on the main thread through MyObserver. The only outside state read is
 * MeshUtil.instance.meshId, taken at the moment a device is saved.
 */
package com.calbenor.ble.mgsmart.model.bc

import android.annotation.SuppressLint
import com.blankj.utilcode.util.GsonUtils
import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdDeviceBean
import com.calbenor.ble.mgsmart.entity.app.third.ThirdProductBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack
import com.calbenor.ble.mgsmart.model.network.MyObserver
import com.calbenor.ble.mgsmart.model.network.MyRequestBack
import com.calbenor.ble.mgsmart.utils.ble.MeshUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ThirdDevMode : BaseModel() {
    /**
     * 第三方灯设备类型
     */
    fun getThirdProductTypeList(
        tag: Any,
        callBack: MyRequestBack<MutableMap<String, MutableList<ThirdProductBean>>>,
    ) {
        // The map stays empty, so the type list request carries no parameters.
        val map: MutableMap<String, Any> = mutableMapOf()
        request(mApi.getThirdProductList(map), tag, callBack)
    }

    /**
     * 获取这个大类下的所有产品
     */
    fun getThirdProductsOfType(
        tag: Any,
        callBack: MyRequestBack<MutableMap<String, MutableList<ThirdProductBean.ProductBean>>>,
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        request(mApi.getThirdProductListOfType(map), tag, callBack)
    }

    /**
     * 第三方设备注册
     */
    fun saveThirdDevice(device: ThirdDeviceBean, tag: Any, callBack: MyRequestBack<Any>) {
        val map: MutableMap<String, Any> = mutableMapOf()
        // An id of -1 is left out of the request, so only a device that already carries a real id
        // sends one.
        if (device.id != -1L) {
            map["id"] = device.id
        }
        map["deviceName"] = device.deviceName
        map["deviceAddress"] = device.deviceAddress
        map["devicePort"] = device.devicePort
        map["productId"] = device.productId
        // The mesh id comes from the current mesh singleton, not from the device bean.
        map["meshId"] = MeshUtil.instance.meshId
        map["deviceId"] = device.deviceId
        request(mApi.saveThirdDev(map), tag, callBack)
    }

    /**
     * 第三方设备列表
     */
    @SuppressLint("CheckResult")
    fun getLifeDevList(
        meshId: String,
        tag: Any,
        callback: BaseRequestBack<MutableMap<String, Any>>,
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["meshId"] = meshId

        //返回的floorList里有room，room又有第三方设备列表。这里手动接管
        mApi.getLifeDeviceList(map)
            .subscribeOn(Schedulers.newThread())
            .flatMap {
                // On any other code or on null data, the response passes through unchanged, so the
                // callback sees it exactly as received.
                if (it.code == 200 && it.data != null) {
                    // The data values are typed as Any, so each list is written back to JSON and
                    // parsed again to get FloorBean and ThirdDeviceBean objects.
                    val gsonFloorList = GsonUtils.toJson(it.data!!["floorList"])
                    val gsonThirdDeviceList = GsonUtils.toJson(it.data!!["thirdPartyDeviceList"])
                    //楼-房间列表
                    val floorList = GsonUtils.fromJson<MutableList<FloorBean>>(
                        gsonFloorList,
                        GsonUtils.getListType(FloorBean::class.java)
                    )
                    //无房间第三方设备
                    val noRoomDeviceList = mutableListOf<ThirdDeviceBean>()
                    // A copy into a mutable list, so the unassigned devices can be stored under
                    // their own key and appended to the combined list.
                    noRoomDeviceList.addAll(
                        GsonUtils.fromJson<List<ThirdDeviceBean>>(
                            gsonThirdDeviceList,
                            GsonUtils.getListType(ThirdDeviceBean::class.java)
                        )
                    )
                    //总数据源：房间的和无房间的第三方设备
                    val allThirdDevList = mutableListOf<ThirdDeviceBean>()
                    // For example, one floor with rooms holding 2 and 0 devices, plus 1 unassigned
                    // device, gives deviceCount values of 2 and 0 and an allDeviceList of 3.
                    for (floor in floorList) {
                        for (room in floor.roomList) {
                            // A null device list counts as zero.
                            room.deviceCount = room.thirdDeviceList?.size ?: 0
                            if (!room.thirdDeviceList.isNullOrEmpty()) {
                                allThirdDevList.addAll(room.thirdDeviceList)
                            }
                        }
                    }
                    // Unassigned devices go after all room devices, so the combined list runs
                    // floor by floor, room by room, then the devices with no room.
                    allThirdDevList.addAll(noRoomDeviceList)

                    //覆盖值，floorList
                    it.data?.set("floorList", floorList)
                    //无房间第三方设备
                    it.data?.set("noRoomDeviceList", noRoomDeviceList)
                    //总数据源：房间的和无房间的第三方设备
                    it.data?.set("allDeviceList", allThirdDevList)
                }
                // Wrapping the same response in just makes this flatMap act as a plain map.
                return@flatMap Observable.just(it)
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(MyObserver(tag, callback))
    }

    /**
     * 移动设备到房间
     */
    fun moveDevicesToRoom(
        roomBean: RoomBean,
        devList: List<ThirdDeviceBean>,
        tag: Any,
        callBack: BaseRequestBack<Any>,
    ) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["roomId"] = roomBean.id
        // Only the ids are sent, in the order of devList.
        val idList = mutableListOf<Any>()
        for (device in devList) {
            idList.add(device.id)
        }
        map["ids"] = idList
        request(mApi.thirdDevicesMoveToRoom(map), tag, callBack)
    }

    /**
     * 删除第三方设备
     */
    fun delDevice(device: ThirdDeviceBean, tag: Any, callBack: BaseRequestBack<Any>) {
        val map: MutableMap<String, Any> = mutableMapOf()
        map["id"] = device.id
        request(mApi.thirdDeviceDelete(map), tag, callBack)
    }
}
