/*
 * Maps PushPayloadEventType to its type string and back through PushPayloadEventType.fromString,
 * so a round trip holds only if fromString accepts every type value it produces.
 */
package com.lantavia.evrovio.moshi.adapter

import com.lantavia.evrovio.model.push.PushPayloadEventType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class PushPayloadEventTypeAdapter : JsonAdapter<PushPayloadEventType?>()  {

    @FromJson
    override fun fromJson(reader: JsonReader): PushPayloadEventType? =
        PushPayloadEventType.fromString(reader.nextString())

    @ToJson
    override fun toJson(writer: JsonWriter, value: PushPayloadEventType?) {
        // A null value is written as JSON null.
        writer.value(value?.type)
    }
}
