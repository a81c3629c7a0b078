package com.calbenor.ble.mgsmart.entity.converter

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.calbenor.ble.mgsmart.entity.app.device.DeviceType

import java.lang.reflect.Type

/**
 * Reads and writes a DeviceType as the JSON string of its key, using the same key mapping and
 * fallback as DeviceTypeConverter.
 */
class ThirdDevConverter : JsonSerializer<DeviceType>, JsonDeserializer<DeviceType> {
    override fun serialize(src: DeviceType?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        return JsonPrimitive(src?.key)
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DeviceType {
        val key = json?.asString ?: ""
        // The lookup scans every DeviceType value and compares keys exactly. A key with no match
        // returns unable instead of throwing, so unknown types still parse.
        return DeviceType.values().firstOrNull { key == it.key } ?: DeviceType.unable
    }

}
