/*
 * Handler contract for Flutter method calls that may launch work in a caller-supplied coroutine
 * scope.
 */
package app.evrovio.plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope

interface MethodCallHandler {
    fun resolveMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        externalScope: CoroutineScope,
    ): Boolean
}
