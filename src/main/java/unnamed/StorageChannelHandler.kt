/*
 * Answers two Flutter bridge calls using the activity: one shows a toast from the message and
 * withLongDuration arguments, the other returns the public external storage directory path for a
 * given type.
 */
package unnamed

import android.app.Activity
import android.os.Environment
import com.tremend.oabd.oabd.MethodCallResolver
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.showToast
import js.bridge.BridgeMethod

class StorageChannelHandler : MethodCallResolver {
    /**
     * Converts the File for the requested public directory type to its path string.
     */
    private fun getPublicDirectoryPath(type: String?): String {
        return Environment.getExternalStoragePublicDirectory(type).toString()
    }

    override fun resolveMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
        activity: Activity,
        channel: MethodChannel?
    ): Boolean {
        // Names BridgeMethod does not recognise return false; recognised ones are answered and
        // return true.
        val method = BridgeMethod.fromMethodName(call.method) ?: return false
        when (method) {
            BridgeMethod.SHOW_TOAST -> {
                val message = call.argument<Any>("message") as? String
                val withLongDuration = call.argument<Any>("withLongDuration") as? Boolean
                showToast(activity, message, withLongDuration)
                result.success(null)
            }

            BridgeMethod.GET_EXTERNAL_STORAGE_PUBLIC_DIRECTORY -> {
                val type = call.argument<String>("type")
                result.success(getPublicDirectoryPath(type))
            }

        }
        return true
    }
}
