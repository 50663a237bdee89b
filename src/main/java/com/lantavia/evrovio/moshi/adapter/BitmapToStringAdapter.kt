/*
 * Carries a Bitmap as one JSON string, decoded and encoded through the BitmapCodec Base64
 * extensions.
 */
package com.lantavia.evrovio.moshi.adapter

import android.graphics.Bitmap
import app.evrovio.BitmapCodec.decodeBase64Bitmap
import app.evrovio.BitmapCodec.encodeBitmapToBase64
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class BitmapToStringAdapter : JsonAdapter<Bitmap>() {

    @FromJson
    override fun fromJson(reader: JsonReader): Bitmap? =
        reader.nextString().decodeBase64Bitmap()

    @ToJson
    override fun toJson(writer: JsonWriter, bitmap: Bitmap?) {
        // A null bitmap skips encoding and is written as JSON null.
        writer.value(bitmap?.encodeBitmapToBase64())
    }
}
