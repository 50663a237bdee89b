package com.lantavia.evrovio.websecurity.bridge.repository.commands

import app.singleton.Singleton
import com.lantavia.evrovio.bridge.sdkmodules.model.error.WebSecurityErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.WebSecurityRepository
import com.lantavia.evrovio.model.method.commands.WebSecurityMethods
import gq.h_2
import gq.i_2
import rn.u_2

internal class WebSecurityRepositoryImpl(
    private val service: Singleton,
    private val moshi: u_2,
    private val errorCodeResolver: WebSecurityErrorCodeResolver
) : WebSecurityRepository {
    override fun resolveMethodCall(call: h_2, result: i_2.d_2): Boolean {
        // The when has only an else branch, so every method name, known or not, returns false
        // without touching result.
        when (WebSecurityMethods.fromString(call.a)) {
            else -> return false
        }
    }
}
