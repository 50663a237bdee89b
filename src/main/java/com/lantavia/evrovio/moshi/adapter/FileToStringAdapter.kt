/*
 * Carries a File as its path string and rebuilds it with the File constructor, so nothing on disk
 * is read or checked either way.
 */
package com.lantavia.evrovio.moshi.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.io.File

class FileToStringAdapter: JsonAdapter<File>() {

    @FromJson
    override fun fromJson(reader: JsonReader): File? = File(reader.nextString())

    @ToJson
    override fun toJson(writer: JsonWriter, value: File?) {
        writer.value(value?.path)
    }
}
