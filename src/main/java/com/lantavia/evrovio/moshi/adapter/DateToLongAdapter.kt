package com.lantavia.evrovio.moshi.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.util.Date

/**
 * Carries a Date as its epoch-millisecond Long; a null Date is written as JSON null.
 */
class DateToLongAdapter : JsonAdapter<Date>()  {

    @FromJson
    override fun fromJson(p0: JsonReader): Date? = Date(p0.nextLong())

    @ToJson
    override fun toJson(p0: JsonWriter, p1: Date?) {
        p0.value(p1?.time)
    }
}
