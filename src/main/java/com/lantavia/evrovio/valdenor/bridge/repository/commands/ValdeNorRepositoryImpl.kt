/*
 * Answers Flutter method-channel calls for the calendar protection commands. The single when in
 * resolveMethodCall has only an else branch, so it reports every call as not handled.
 */
package com.lantavia.evrovio.valdenor.bridge.repository.commands

import com.lantavia.evrovio.bridge.sdkmodules.model.error.ValdeNorErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ValdeNorRepository
import com.lantavia.evrovio.model.method.commands.ValdeNorMethods
import com.squareup.moshi.Moshi
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import commands.CalendarProtectionCommandsService

class ValdeNorRepositoryImpl(
    private val service: CalendarProtectionCommandsService,
    private val moshi: Moshi,
    private val errorCodeResolver: ValdeNorErrorCodeResolver
) : ValdeNorRepository {


    /**
     * fromString still runs on each method name, but the result object is never answered here.
     */
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result) = when (ValdeNorMethods.fromString(call.method)) {
        else -> false
    }
}
