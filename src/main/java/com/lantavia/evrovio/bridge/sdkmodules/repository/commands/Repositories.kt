package com.lantavia.evrovio.bridge.sdkmodules.repository.commands

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope

// A feature's resolver on the "evrovio" channel: true when it takes the call and answers result
// (now or later), false to leave the call to the others.

interface AccountPrivacyRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

interface AppAnomalyRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

interface AppLockRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

interface BelbeDexRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

interface DigitalIdentityProtectionRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

interface ManagementRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

interface ValdeNorRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

interface WebSecurityRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

interface ZenlaVexRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}

interface AntiTheftRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity?): Boolean
}

interface FentaRelRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity?): Boolean
}

interface ParentalControlRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity?): Boolean
}

interface VpnFeatureRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity?): Boolean
}

interface AntimalwareRepository {
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, externalScope: CoroutineScope): Boolean
}
