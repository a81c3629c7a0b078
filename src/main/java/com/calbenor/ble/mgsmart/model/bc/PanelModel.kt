/*
 * Builds request parameters for panel switch devices and sends them through the inherited mApi
 * service. Callback-style methods pass the tag and a BaseRequestBack to request() and return
 * nothing, while the Observable-returning methods leave subscription and error handling to the
 * caller. savePanelOptions and updatePanelOptions send the same four level and timer keys but
 * address the record differently, by deviceId or by id. savePanelSwitchConfig and updatePanelName
 * share the switch-config update endpoint, the latter with a smaller set of fields. The class
 * holds no state of its own beyond what BaseModel provides.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.api.ApiRoom
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.device.panel.PanelSwitchConfigBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

import io.reactivex.Observable

class PanelModel : BaseModel() {

    //保存按键时候设置的参数
    fun savePanelOptions(
        dev: MGDeviceBean,
        panelData: PanelDataBean,
        tag: Any,
        callback: BaseRequestBack<Map<String, PanelDataBean>>
    ) {
        // The record is addressed by the device id here, whereas updatePanelOptions sends the same
        // four values under a record id.
        val params = mutableMapOf<String, Any>(
            "deviceId" to dev.id,
            "dormancyLevel" to panelData.sleepLevel,//  休眠等级
            "awakenLevel" to panelData.wakeUpLevel,// 唤醒等级
            "awakenTime" to panelData.wakeUpTimer,// 唤醒时间
            "keyLevel" to panelData.keyLevel// 按键等级
        )
        // Nothing is returned, so the outcome reaches the caller only through callback.
        mApi.savePanelOption(params).request(tag, callback)
    }

    // 获得详情配置
    fun getPanelSwitchConfig(
        dev: MGDeviceBean,
        tag: Any,
        callback: BaseRequestBack<Map<String, PanelDataBean>>
    ) {
        val params = mutableMapOf<String, Any>(
            "deviceId" to dev.id
        )
        mApi.getPanelSwitchConfig(params).request(tag, callback)
    }


    //更新按键时候设置的参数
    fun updatePanelOptions(
        id: Long,
        sleepLevel: Int,
        wakeUpLevel: Int,
        timer: Int,
        keyLevel: Int,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        // The values come in as separate ints rather than from a PanelDataBean, so the caller must
        // pass all four even when only one changes.
        val params = mutableMapOf<String, Any>(
            "id" to id,
            "dormancyLevel" to sleepLevel,//  休眠等级
            "awakenLevel" to wakeUpLevel,// 唤醒等级
            "awakenTime" to timer,// 唤醒时间
            "keyLevel" to keyLevel// 按键等级
        )
        mApi.updatePanelOption(params).request(tag, callback)
    }

    //更新按键配置
    fun savePanelSwitchConfig(
        panelId: Long,
        swConfig: PanelSwitchConfigBean,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        // The map's value type is non-null Any, which is why a null parameters value is sent as an
        // empty string; every other field is put as it is.
        val params = mutableMapOf<String, Any>(
            "id" to swConfig.id,
            "panelId" to panelId,
            "allId" to swConfig.allId,
            "btnName" to swConfig.btnName,
            "btnType" to swConfig.btnType,
            "funType" to swConfig.funType,
            "deviceType" to swConfig.deviceType,
            "unitIndex" to swConfig.unitIndex,
            "btnIndex" to swConfig.btnIndex,
            "para" to swConfig.para,
            "parameters" to (swConfig.parameters ?: "")
        )
        mApi.updatePanelSwitchConfig(params).request(tag, callback)
    }

    /**
     * This sends only id, panelId, btnName and btnIndex to the same endpoint savePanelSwitchConfig
     * uses, so no other button fields are part of the request.
     */
    fun updatePanelName(
        panelId: Long,
        swId: Long,
        btnName: String,
        btnIndex: Int,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        val params = mutableMapOf<String, Any>(
            "id" to swId,
            "panelId" to panelId,
            "btnName" to btnName,
            "btnIndex" to btnIndex
        )
        mApi.updatePanelSwitchConfig(params).request(tag, callback)
    }

    //清除按键绑定的灯具id,并复原其所有参数
    fun clearPanelBtnParams(
        panelId: Long,
        btnIndex: Int,
        tag: Any,
        callback: BaseRequestBack<Any>
    ) {
        val params = mutableMapOf<String, Any>(
            "panelId" to panelId
        )
        //-1全删除
        if (btnIndex != -1) {
            params["btnIndex"] = btnIndex
        }
        mApi.clearPanelBtnParams(params).request(tag, callback)
    }

    fun getPanelList(
        meshId: String,
        tag: Any,
        callback: BaseRequestBack<Map<String, Any>>
    ) {
        // Both getPanelList overloads filter by mesh and by the panel device type key, and differ
        // only in whether a callback or an Observable carries the result.
        val params = mutableMapOf<String, Any>(
            "meshId" to meshId,
            "deviceType" to DeviceType.panel.key
        )
        mApi.getPanelList(params).request(tag, callback)
    }

   fun getPanelList(meshId: String): Observable<ResultBean<Map<String, Any>>> {
        val params = mutableMapOf<String, Any>(
            "meshId" to meshId,
            "deviceType" to DeviceType.panel.key
        )
       return mApi.getPanelList(params)
    }


    fun panelsMoveRoom(
        room: RoomBean,
        deviceList: List<MGDeviceBean>
    ): Observable<ResultBean<Any>> {
        ApiRoom(
            room.id,
            room.roomGroupId,
            room.lightGroupId,
            room.curtainsGroupId
        )
        // One map is built per device, pairing its id with the target room id; devices 5 and 9
        // moving to room 3 give [{id:5,roomId:3},{id:9,roomId:3}], and an empty list gives an
        // empty array.
        val panelParams: MutableList<Map<String, Any>> = ArrayList()
        for (mgDeviceBean in deviceList) {
            val devMap = mutableMapOf<String, Any>(
                "id" to mgDeviceBean.id,
                "roomId" to room.id
            )
            panelParams.add(devMap)
        }
        // The list goes through getRequestBody rather than as a plain parameter map.
        return mApi.panelsMoveRoom(getRequestBody<Any>(panelParams))

    }

    fun panelDelFromRoom(dev: MGDeviceBean): Observable<ResultBean<Any>> {
        // Only the device id is sent; no room is named in this request.
        val params = mutableMapOf<String, Any>(
            "id" to dev.id
        )
        return mApi.panelDelFromRoom(params)
    }

}
