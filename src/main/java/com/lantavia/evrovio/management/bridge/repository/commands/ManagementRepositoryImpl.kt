/*
 * Routes Flutter method-channel calls for management commands: the call's method name becomes a
 * ManagementMethods value, and the when picks a branch by that value.
 */
package com.lantavia.evrovio.management.bridge.repository.commands

import com.lantavia.evrovio.bridge.sdkmodules.model.error.ManagementErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ManagementRepository
import com.lantavia.evrovio.model.method.commands.ManagementMethods
import com.squareup.moshi.Moshi
import commands.ManagementCommandsService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ManagementRepositoryImpl(
    private val service: ManagementCommandsService,
    private val moshi: Moshi,
    private val errorCodeResolver: ManagementErrorCodeResolver
) : ManagementRepository {
    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean {
        val method: ManagementMethods = ManagementMethods.fromString(call.method)
        // With only an else branch, every method returns false and result is never answered. Any
        // added branch would need to send its reply through result itself.
        return when (method) {
            else -> false
        }
    }
}
