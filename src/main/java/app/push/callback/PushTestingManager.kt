/*
 * Records push events in an in-memory list for testing while enabled is set, and ignores them
 * otherwise. processEvent reads the app_fields object and stores it with its timestamp and an id.
 * For the notification topic the id is notification_subtype; for any other topic it is the event
 * field.
 */
package app.push.callback

import com.bd.android.shared.BDUtils
import org.json.JSONObject

internal object PushTestingManager {
    private var enabled = false
    private val events = ArrayList<PushEvent>()

    @JvmStatic
    fun processEvent(content: JSONObject) {
        if (!enabled) {
            return
        }
        val appFields = content.optJSONObject("app_fields")
        if (appFields == null) {
            BDUtils.logDebugError("PushTestingManager", "Error processing event for testing:$content")
            return
        }
        // A notification event without notification_params is logged and dropped instead of being
        // recorded.
        if (appFields.optString("topic") == "notification") {
            val params = appFields.optJSONObject("notification_params")
            if (params != null) {
                events.add(PushEvent(params.optString("notification_subtype"), appFields.optLong("timestamp"), appFields))
            } else {
                BDUtils.logDebugError("PushTestingManager", "Error processing notification event for testing:$content")
            }
        } else {
            events.add(PushEvent(appFields.optString("event"), appFields.optLong("timestamp"), appFields))
        }
    }

    data class PushEvent(val id: String, val timestamp: Long, val appFields: JSONObject)
}
