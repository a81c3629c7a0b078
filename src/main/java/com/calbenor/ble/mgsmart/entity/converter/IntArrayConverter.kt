/*
 * Converts a List<Int> to and from one comma-separated string, so the list [1, 2, 3] is written as
 * "1,2,3" and read back the same way.
 */
package com.calbenor.ble.mgsmart.entity.converter

import android.text.TextUtils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class IntArrayConverter : JsonDeserializer<List<Int>>, JsonSerializer<List<Int>?> {
    override fun serialize(
        src: List<Int>?,
        typeOfSrc: Type?,
        context: JsonSerializationContext?
    ): JsonElement {
        return JsonPrimitive(src?.joinToString(","))
    }

    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): List<Int> {
        return ArrayList<Int>().apply {
            val json = json?.asString ?: ""
            // An empty string gives an empty list. Any piece that is not a plain integer makes
            // toInt throw NumberFormatException, for example the blank between the commas in
            // "1,,2" or the space in "1, 2".
            if (!TextUtils.isEmpty(json)) {
                val strings = json.split(",").toTypedArray()
                for (v in strings) {
                    add(v.toInt())
                }
            }
        }
    }
}
