/*
 * Contract for handlers that answer a MethodCall through its Result and return whether they took
 * it.
 */
package app.evrovio.plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONException

interface MethodCallResolver {
    @Throws(JSONException::class)
    fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result): Boolean
}
