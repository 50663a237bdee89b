package com.tremend.oabd.oabd

import android.app.Activity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * A handler of the host activity's own channel: true when it takes the call and answers result,
 * false to leave the call to the next handler. channel is the channel the call came on, for
 * handlers that call Dart back.
 */
interface MethodCallResolver {
    fun resolveMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        activity: Activity,
        channel: MethodChannel?
    ): Boolean
}
