/*
 * Reports keep-alive ping outcomes to AnalyticsTracker: each ping attempt sends one event, and a
 * failure adds a second event that carries the error code in a JSON extras string.
 */
package app.keepalive

import app.evrovio.Logger
import app.evrovio.PluginTag
import tracking.AnalyticsTracker
import org.json.JSONObject

class KeepAliveTrackingHelper(private val trackingService: AnalyticsTracker) {

    fun trackPingRequestCalled() {
        Logger.debug(PluginTag.className, "KeepAliveTrackingHelper - trackPingRequestCalled START")
        trackingService.track("bd_product_keep_alive", null)
        Logger.debug(PluginTag.className, "KeepAliveTrackingHelper - trackPingRequestCalled DONE")
    }

    fun trackPingRequestError(errorCode: String) {
        Logger.debug(PluginTag.className, "KeepAliveTrackingHelper - trackPingRequestError START")
        // The error code is wrapped in a JSON object and passed as a string to createEvent.
        val extras = JSONObject().apply {
            put("error", errorCode)
        }
        val moleculeEvent = trackingService.createEvent(
            "engagement", "connect_ping",
            null, "ping",
            extras.toString(), null, null, null,
        )

        trackingService.track("m_feature_used", moleculeEvent)
        Logger.debug(PluginTag.className, "KeepAliveTrackingHelper - trackPingRequestError DONE")
    }
}
