/*
 * Converts WhitelistedDomain to and from a JSON object with domain and timeout fields. Reading
 * loops over the object's names, and if a known field repeats, the last value wins.
 */
package com.lantavia.evrovio.fentarel.bridge.moshi.adapter

import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.webprotectiondns.sdk.commands.WhitelistedDomain
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

internal class WhitelistedDomainToStringAdapter : JsonAdapter<WhitelistedDomain>(), OptionalMoshiAdapter {
    // Reads an object with "domain" and "timeout" fields; other fields are skipped
    @FromJson
    override fun fromJson(json: JsonReader): WhitelistedDomain? {

        json.beginObject()

        // Fields absent from the input keep these defaults, so an object without them still yields
        // a WhitelistedDomain.
        var domain = ""
        var timeout = 0L
        while (json.hasNext()) {
            when (json.nextName()) {
                "domain" -> {
                    domain = json.nextString()
                }
                "timeout" -> {
                    // nextString also accepts a JSON number and returns it as text, so both 300
                    // and "300" give 300L. Fractional or non-numeric text makes toLong throw
                    // NumberFormatException.
                    timeout = json.nextString().toLong()
                }
                else -> {
                    json.skipValue()
                }
            }
        }
        json.endObject()

        return WhitelistedDomain(domain, timeout)
    }


    @ToJson
    override fun toJson(writer: JsonWriter, value: WhitelistedDomain?) {
        writer.beginObject()
        // When value is null, both fields are written as JSON null inside the object.
        writer.name("domain").value(value?.domain)
        writer.name("timeout").value(value?.timeout)
        writer.endObject()
    }
}
