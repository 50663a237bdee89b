/*
 * Contract for handlers that answer Flutter method calls with the current, possibly null, Activity
 * and a coroutine scope, and that also receive activity results.
 */
package app.evrovio.plugin

import android.app.Activity
import android.os.Bundle
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope

interface ActivityMethodHandler {
    fun resolveMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        activity: Activity?,
        isFlutterCall: Boolean = true,
        externalScope: CoroutineScope,
    ): Boolean

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Bundle?): Boolean
}
