package com.lantavia.evrovio.moshi.adapter

import com.lantavia.evrovio.model.push.PushPayloadNotificationType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

/**
 * Reads the JSON string through PushPayloadNotificationType.fromString and writes back its type;
 * null is written as JSON null.
 */
class PushPayloadNotificationTypeAdapter : JsonAdapter<PushPayloadNotificationType?>() {

    @FromJson
    override fun fromJson(p0: JsonReader): PushPayloadNotificationType? =
        PushPayloadNotificationType.fromString(p0.nextString())

    @ToJson
    override fun toJson(p0: JsonWriter, p1: PushPayloadNotificationType?) {
        p0.value(p1?.type)
    }
}
