package com.lantavia.evrovio.moshi.adapter

import com.lantavia.evrovio.model.push.PushPayloadEventType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Reads the JSON string through PushPayloadEventType.fromString and writes back its type; null is
 * written as JSON null.
 */
class PushPayloadEventTypeAdapter : JsonAdapter<PushPayloadEventType?>()  {

    @FromJson
    override fun fromJson(p0: JsonReader): PushPayloadEventType? =
        PushPayloadEventType.fromString(p0.nextString())

    @ToJson
    override fun toJson(p0: JsonWriter, p1: PushPayloadEventType?) {
        p0.value(p1?.type)
    }
}
