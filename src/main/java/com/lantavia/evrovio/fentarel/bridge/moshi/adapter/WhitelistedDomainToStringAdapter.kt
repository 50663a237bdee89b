package com.lantavia.evrovio.fentarel.bridge.moshi.adapter

import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.webprotectiondns.sdk.commands.WhitelistedDomain
import rn.f_2
import rn.h_2
import rn.k_2
import rn.r_2
import rn.x_2

internal class WhitelistedDomainToStringAdapter : h_2<WhitelistedDomain>(), OptionalMoshiAdapter {
    // Reads an object with "domain" and "timeout" fields; other fields are skipped
    @f_2
    override fun fromJson(json: k_2): WhitelistedDomain? {

        json.c()

        // Fields missing from the input keep these defaults.
        var domain = ""
        var timeout = 0L
        while (json.j()) {
            when (json.E()) {
                "domain" -> {
                    domain = json.M()
                }
                "timeout" -> {
                    // The value is parsed with toLong, so a non-numeric timeout throws
                    // NumberFormatException.
                    val s = json.M()
                    timeout = s.toLong()
                }
                else -> {
                    json.J0()
                }
            }
        }
        json.h()

        return WhitelistedDomain(domain, timeout)
    }


    @x_2
    override fun toJson(writer: r_2, value: WhitelistedDomain?) {
        // Writes the same two field names that fromJson reads back.
        writer.f()
        writer.E("domain").F0(value?.domain)
        writer.E("timeout").E0(value?.timeout)
        writer.k()
    }
}
