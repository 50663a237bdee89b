/*
 * Writes PushPayloadNotificationSubType as its type string and reads it back through
 * PushPayloadNotificationSubType.fromString, so a round trip holds only if fromString accepts each
 * type string written here.
 */
package com.lantavia.evrovio.moshi.adapter

import com.lantavia.evrovio.model.push.PushPayloadNotificationSubType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class PushPayloadNotificationSubTypeAdapter: JsonAdapter<PushPayloadNotificationSubType?>() {

    @FromJson
    override fun fromJson(reader: JsonReader): PushPayloadNotificationSubType? =
        PushPayloadNotificationSubType.fromString(reader.nextString())

    @ToJson
    override fun toJson(writer: JsonWriter, value: PushPayloadNotificationSubType?) {
        // A null subtype is written as JSON null.
        writer.value(value?.type)
    }
}
