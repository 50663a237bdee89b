/*
 * Gson adapter for the error data field, which arrives in different shapes. Reading turns each
 * shape into a Data instance. Reading an object, and writing, go through the delegate gson.
 */
package com.lantavia.karma.http.response

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

internal class ErrorDataAdapter : TypeAdapter<ResponseBody.ErrorResponse.Data> {
    /**
     * Must be assigned before write or before reading an object. The no-arg constructor leaves it
     * unset.
     */
    lateinit var gson: Gson

    constructor() : super()

    constructor(gson: Gson) : this() {
        this.gson = gson
    }

    override fun write(out: JsonWriter?, value: ResponseBody.ErrorResponse.Data?) {
        // Emits the serialized Data as a quoted JSON string, not a nested object.
        out?.value(gson.toJson(value))
    }

    // The error data arrives either as a plain message string or as a full object.
    override fun read(reader: JsonReader?): ResponseBody.ErrorResponse.Data {
        val type: JsonToken? = reader?.peek()
        when (type) {
            JsonToken.STRING -> {
                val data = ResponseBody.ErrorResponse.Data()
                data.message = reader?.nextString()
                return data
            }

            // Delegates to gson, so the full message, events_ok and events_error fields are
            // filled.
            JsonToken.BEGIN_OBJECT -> return gson.fromJson(
                reader,
                ResponseBody.ErrorResponse.Data::class.java
            )

            else -> {
                // Consumes null, number or array tokens so the reader stays aligned, then returns
                // an empty Data rather than null.
                reader?.skipValue()
                return ResponseBody.ErrorResponse.Data()
            }
        }
    }
}
