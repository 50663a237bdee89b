/*
 * Clears the SDK feature set when the payload's app_fields names a device_removed or
 * account_deleted event. Payloads without app_fields are logged and dropped. Any other event name,
 * including active_profile_changed or a missing one, changes nothing.
 */
package app.events2

import com.lantavia.evrovio.sdk.core.FeaturesManager
import app.evrovio.logging.EvroVioLogger
import org.json.JSONObject

internal object FeatureResetHandler {

    fun handleEvent(payload: JSONObject) {
        val appFields = payload.optJSONObject("app_fields")
        if (appFields == null) {
            EvroVioLogger.logError("Event has not app fields: $payload. Aborting...")
            return
        }

        when (getEventName(appFields)) {
            "device_removed", "account_deleted" -> {
                FeaturesManager.clearFeatures()
            }
            "active_profile_changed" -> {
                // Nothing to reset for a profile change
            }
        }
    }

    private fun getEventName(data: JSONObject): String {
        return data.optString("event") ?: ""
    }
}
