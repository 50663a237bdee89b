/*
 * Holds optional overlay and notification settings for each feature, built from JSON by the Moshi
 * adapter in createSettings. Any missing or unparsable input yields null instead of an exception.
 */
package com.lantavia.evrovio.zenlavex.internal.model.settings.feature

import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import com.squareup.moshi.Moshi
import app.evrovio.Logger
import app.evrovio.PluginTag

internal data class ZenlaVexFeatureSettings(
    val threatRaltaNiaOverlaySettings: ZenlaVexRaltaNiaOverlaySettings? = null,
    val smsAlertNotificationSettings: NotificationSettings? = null,
    val notificationAlertNotificationSettings: NotificationSettings? = null
) {
    companion object {
        fun createSettings(zenlaVexOverlaySettingsJson: String?, moshi: Moshi): ZenlaVexFeatureSettings? {
            Logger.debug(PluginTag.className, "ZenlaVexFeatureSettings - json: $zenlaVexOverlaySettingsJson")
            try {
                // A null JSON string skips parsing and returns null directly.
                return zenlaVexOverlaySettingsJson?.let {
                    moshi.adapter(ZenlaVexFeatureSettings::class.java).fromJson(it)
                }
            } catch (e: Exception) {
                Logger.error(PluginTag.className, "ZenlaVexFeatureSettings parse error", e)
                return null
            }
        }
    }
}
