/*
 * Answers Flutter MethodChannel calls for web security by converting call.method with
 * WebSecurityMethods.fromString and returning a Boolean for the call.
 */
package com.lantavia.evrovio.websecurity.bridge.repository.commands

import com.lantavia.evrovio.bridge.sdkmodules.model.error.WebSecurityErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.WebSecurityRepository
import com.lantavia.evrovio.model.method.commands.WebSecurityMethods
import com.squareup.moshi.Moshi
import commands.WebSecurityCommandsService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

internal class WebSecurityRepositoryImpl(
    private val service: WebSecurityCommandsService,
    private val moshi: Moshi,
    private val errorCodeResolver: WebSecurityErrorCodeResolver
) : WebSecurityRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        // The when has only an else branch, so every method name returns false and result is never
        // answered here.
        when (WebSecurityMethods.fromString(call.method)) {
            else -> return false
        }
    }
}
