/*
 * Stores a Date as its millisecond epoch count in a JSON number, so Date(1500) round-trips through
 * 1500.
 */
package com.lantavia.evrovio.moshi.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.util.Date

class DateToLongAdapter : JsonAdapter<Date>()  {

    @FromJson
    override fun fromJson(reader: JsonReader): Date? = Date(reader.nextLong())

    @ToJson
    override fun toJson(writer: JsonWriter, value: Date?) {
        // A null Date yields a null Long, written as JSON null.
        writer.value(value?.time)
    }
}
