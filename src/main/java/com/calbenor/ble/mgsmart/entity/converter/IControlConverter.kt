/*
 * Stores an IControl as a JSON string nested inside the outer JSON, and picks the concrete class
 * when reading it back. Writing encodes the whole object with GsonUtils. Reading parses the same
 * string twice: first into a map to test for a mac field, then into the chosen bean.
 */
package com.calbenor.ble.mgsmart.entity.converter

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.calbenor.ble.mgsmart.entity.app.device.GroupBean
import com.calbenor.ble.mgsmart.entity.app.device.IControl
import com.calbenor.ble.mgsmart.entity.app.device.MGDeviceBean

import java.lang.reflect.Type

class IControlConverter : JsonSerializer<IControl>, JsonDeserializer<IControl> {
    override fun serialize(
        src: IControl?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        // A null control is written as an empty string rather than as JSON null.
        return JsonPrimitive(if (src == null) "" else GsonUtils.toJson(src))
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): IControl {
        val data = json?.asString
        val map = GsonUtils.fromJson<Map<String, Any>>(
            data,
            GsonUtils.getMapType(String::class.java, Any::class.java)
        )
        // For example, a string holding {"mac":"..."} becomes an MGDeviceBean, while an object
        // without a mac field becomes a GroupBean.
        return when {
            map.containsKey("mac") -> {//普通设备
                GsonUtils.fromJson<MGDeviceBean>(data, MGDeviceBean::class.java)
            }
            else -> {//组
                GsonUtils.fromJson<GroupBean>(data, GroupBean::class.java)
            }
        }
    }

}
