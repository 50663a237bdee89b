/*
 * Holds optional notification settings for blocked domains and builds them from JSON through
 * Moshi. createSettings logs the raw input at debug level, then parses it. A parse failure is
 * logged as an error and becomes null.
 */
package com.lantavia.evrovio.fentarel.internal.model.settings.feature

import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import app.evrovio.PluginTag
import app.evrovio.Logger
import com.squareup.moshi.Moshi

data class FentaRelFeatureSettings(
    val domainBlockedNotificationSettings: NotificationSettings? = null
) {
    companion object {
        // Returns null when the json is missing or cannot be parsed
        fun createSettings(fentaRelFeatureSettingsJson: String?, moshi: Moshi): FentaRelFeatureSettings? {
            Logger.debug(PluginTag.className, "FentaRelFeatureSettings - json: $fentaRelFeatureSettingsJson")

            return try {
                // A null input skips parsing and returns null without an error log. fromJson
                // itself returns null for a JSON null literal.
                fentaRelFeatureSettingsJson?.let {
                    moshi.adapter(FentaRelFeatureSettings::class.java).fromJson(fentaRelFeatureSettingsJson)
                }
            } catch (e: Exception) {
                Logger.error(PluginTag.className, "FentaRelFeatureSettings parse error", e)
                null
            }
        }
    }
}
