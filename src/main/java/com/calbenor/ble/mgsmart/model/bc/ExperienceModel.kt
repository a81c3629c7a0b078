/*
 * Wraps three mApi calls for experience mode: entering with a phone and password, resetting by
 * user id, and fetching the AVD device list. Each passes through the inherited request with the
 * caller's tag and callback.
 */
package com.calbenor.ble.mgsmart.model.bc

import com.calbenor.ble.mgsmart.base.BaseModel
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean
import com.calbenor.ble.mgsmart.model.network.BaseRequestBack

/**
 * 商用项目
 * model
 */
class ExperienceModel : BaseModel() {

    /**
     * 进入体验模式
     */
    fun enterExperienceModel(
        phone: String, pwd: String, tag: Any,
        callBack: BaseRequestBack<Map<String, Any>>
    ) {
        val map = LinkedHashMap<String, Any>()
        map["phone"] = phone
        // The password goes into the map exactly as given.
        map["password"] = pwd
        request(mApi.enterExperienceModel(map), tag, callBack)
    }

    /**
     * 重置
     */
    fun restExperience(userId: String, tag: Any, callBack: BaseRequestBack<Any>) {
        val map = LinkedHashMap<String, Any>()
        // The user id is sent under the key "id".
        map["id"] = userId
        request(mApi.restExperience(map), tag, callBack)
    }

    /**
     * 获取AVD设备列表
     */
    fun getAVDDevList(
        tag: Any,
        callback: BaseRequestBack<Map<String, List<MGDeviceBean>>>
    ) {
        val map = LinkedHashMap<String, Any>()
        // This call sends no parameters to mApi.
        request(mApi.getAVDDevList(), tag, callback)
    }
}
