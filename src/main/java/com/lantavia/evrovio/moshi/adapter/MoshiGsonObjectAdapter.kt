package com.lantavia.evrovio.moshi.adapter

import com.google.gson.Gson
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import com.google.gson.JsonObject

internal class MoshiGsonObjectAdapter : JsonAdapter<JsonObject>() {

    @FromJson
    override fun fromJson(reader: JsonReader): JsonObject? {
        // The current value is read raw through nextSource and parsed by Gson, so JsonObject
        // follows Gson's mapping rules, not Moshi's.
        return Gson().fromJson(
            reader.nextSource().use { it.readUtf8() }, JsonObject::class.java)
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: JsonObject?) {
        writer.value(value.toString())
    }

}
