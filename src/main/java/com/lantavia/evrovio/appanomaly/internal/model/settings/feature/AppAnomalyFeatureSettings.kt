/*
 * Turns an optional JSON string into the app-anomaly feature settings with a Moshi adapter for the
 * data class, logging the raw input first. A null input or any parse failure gives null rather
 * than an exception, so callers must handle missing settings.
 */
package com.lantavia.evrovio.appanomaly.internal.model.settings.feature

import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import app.evrovio.Logger
import app.evrovio.PluginTag
import com.squareup.moshi.Moshi

internal data class AppAnomalyFeatureSettings(
    val appUsageAnomalyDetectedNotificationSettings: NotificationSettings? = null,
    val appAnomalyEventOverlaySettings: AppAnomalyEventOverlaySettings? = null
) {
    companion object {
        fun createSettings(
            appAnomalyFeatureSettingsJson: String?, moshi: Moshi
        ): AppAnomalyFeatureSettings? {
            Logger.debug(
                PluginTag.className,
                "AppAnomalyFeatureSettings - json: $appAnomalyFeatureSettingsJson"
            )
            // Null JSON skips parsing and returns null directly.
            return appAnomalyFeatureSettingsJson?.let {
                try {
                    moshi.adapter(AppAnomalyFeatureSettings::class.java).fromJson(it)
                } catch (exception: Exception) {
                    // Malformed JSON is logged here and turned into null instead of propagating.
                    Logger.error(
                        PluginTag.className,
                        "AppAnomalyFeatureSettings parse error",
                        exception
                    )
                    null
                }
            }
        }
    }
}
