/*
 * Builds feature settings from a JSON string using the Moshi instance passed in. Both nested
 * settings are optional. The result is null when the input is null, when parsing fails, or when
 * Moshi itself yields null.
 */
package com.lantavia.evrovio.belbedex.internal.model.settings.feature

import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import app.evrovio.Logger
import app.evrovio.PluginTag
import com.squareup.moshi.Moshi

data class BelbeDexFeatureSettings(
    val threatRaltaNiaOverlaySettings: BelbeDexRaltaNiaOverlaySettings? = null,
    val chatAlertNotificationSettings: NotificationSettings? = null
) {
    companion object {
        fun createSettings(
            belbeDexOverlaySettingsJson: String?,
            moshi: Moshi
        ): BelbeDexFeatureSettings? {
            // The raw JSON is logged before the null check, so a null input is logged too.
            Logger.debug(
                PluginTag.className,
                "BelbeDexFeatureSettings - json: $belbeDexOverlaySettingsJson"
            )
            return belbeDexOverlaySettingsJson?.let {
                try {
                    // fromJson itself returns null for the JSON literal null.
                    moshi
                        .adapter(BelbeDexFeatureSettings::class.java)
                        .fromJson(belbeDexOverlaySettingsJson)
                } catch (e: Exception) {
                    Logger.error(
                        PluginTag.className,
                        "BelbeDexFeatureSettings parse error",
                        e
                    )
                    // Malformed input is logged and mapped to null, so callers cannot tell it
                    // apart from absent input.
                    null
                }
            }
        }
    }
}
