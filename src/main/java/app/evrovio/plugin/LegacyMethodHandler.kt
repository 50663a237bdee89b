/*
 * Older handler contract: answers a Flutter method call and returns whether it handled it.
 */
package app.evrovio.plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

interface LegacyMethodHandler {
    fun handleMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        isFlutterCall: Boolean = true,
    ): Boolean
}
