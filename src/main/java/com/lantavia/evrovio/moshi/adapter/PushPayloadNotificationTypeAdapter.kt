/*
 * Writes PushPayloadNotificationType as its type string and reads it back through
 * PushPayloadNotificationType.fromString, so a round trip holds only if fromString accepts each
 * type string written here.
 */
package com.lantavia.evrovio.moshi.adapter

import com.lantavia.evrovio.model.push.PushPayloadNotificationType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class PushPayloadNotificationTypeAdapter : JsonAdapter<PushPayloadNotificationType?>() {

    @FromJson
    override fun fromJson(reader: JsonReader): PushPayloadNotificationType? =
        PushPayloadNotificationType.fromString(reader.nextString())

    @ToJson
    override fun toJson(writer: JsonWriter, value: PushPayloadNotificationType?) {
        // A null type is written as JSON null.
        writer.value(value?.type)
    }
}
