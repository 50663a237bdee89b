/*
 * Passes notification payloads from intents to Flutter over a method channel. Until Flutter calls
 * readyToHandleNotificationsPayloads, handleIntentPayload stores each payload through the JSON
 * file manager on an IO coroutine. That call sets directFlow, so later payloads are sent straight
 * away, and it sends any stored payloads as one batch. handlerActive stops a repeated ready call
 * from starting a second batch read while one is running. cancel stops the coroutines of the
 * shared scope.
 */
package notifications

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.tremend.oabd.oabd.MethodCallResolver
import io.Log2.Logger
import io.ScopeHolder
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notificationstorage.NotificationsOfflineJsonFilesManager

class NotificationsHandler(
        private val context: Context
): MethodCallResolver {

    companion object {
        private val TAG = Companion::class.java.simpleName
    }

    // true while stored payloads are being read and delivered
    private var handlerActive = false
    // once the Flutter side is ready, incoming payloads are sent directly instead of stored
    private var directFlow = false

    private val bridge : NotificationsOfflineJsonFilesManager by lazy {
        NotificationsOfflineJsonFilesManager(context)
    }

    private val scope = ScopeHolder()

    override fun resolveMethodCall(call: MethodCall, result: MethodChannel.Result, activity: Activity, channel: MethodChannel?): Boolean {

        // If the name is not recognized, false is returned and result is left untouched.
        val notificationMethod = NotificationMethod.fromMethodName(call.method) ?: return false

        return when(notificationMethod) {
            NotificationMethod.READY_TO_HANDLE_NOTIFICATIONS_PAYLOADS -> {

                // This is set before the batch read starts, so any payload that arrives during the
                // read is sent directly instead of being stored.
                directFlow = true

                if (!handlerActive) {

                    handlerActive = true

                    scope.launch(Dispatchers.IO) {
                        if (bridge.hasNotificationPayloadJsonData()) {
                            // handlerActive is cleared inside the callback after sending is
                            // attempted. It is cleared even when jsonStrings is null or channel is
                            // null.
                            bridge.readAndSendNotificationPayloadJsonStrings { jsonStrings ->

                                if (jsonStrings != null) {
                                    try {
                                        channel?.invokeMethod(
                                            "notificationsPayloads",
                                            HashMap<String, Any>().apply {
                                                this["payloads"] = jsonStrings
                                            }
                                        )
                                    } catch (e: Exception) {
                                        Logger.error(TAG, "Notifications Payload - invokeMethod - on demand - error: ", e)
                                    }
                                }

                                handlerActive = false
                            }
                        } else {
                            // With nothing stored, the flag is released right away so a later
                            // ready call can check again.
                            handlerActive = false
                        }
                    }
                }

                // Success is reported at once, before stored payloads are delivered. A repeated
                // call that skips the read also succeeds.
                result.success(true)
                true
            }
        }
    }

    fun cancel() {
        scope.cancel()
    }

    fun handleIntentPayload(intent: Intent?, methodChannel: MethodChannel?) {

        if (intent == null) {
            return
        }

        val jsonString = intent.extras?.getString("payload", null)

        // A null or blank payload is ignored, so it is neither sent nor stored.
        if (jsonString != null && jsonString.isNotBlank()) {

            Logger.info(TAG, "Notifications Payload - json data: $jsonString")

            if (directFlow) {
                Logger.info(TAG, "Notifications Payload - data flow - direct")
                try {
                    methodChannel?.invokeMethod(
                            "notificationsPayloads",
                            HashMap<String, Any>().apply {
                                // A single payload is wrapped in a list so Flutter receives the
                                // same "payloads" list shape as the stored batch.
                                this["payloads"] = listOf(jsonString)
                            }
                    )
                } catch (e: Exception) {
                    Logger.error(TAG, "Notifications Payload - invokeMethod - direct - error: ", e)
                }
            } else {
                Logger.info(TAG, "Notifications Payload - data flow - storing")
                // Storing runs asynchronously, so this method returns before the payload is
                // written.
                scope.launch(Dispatchers.IO) {
                    bridge.storeNotificationPayloadJsonString(jsonString)
                }
            }
        }
    }
}
