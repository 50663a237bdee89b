package com.lantavia.evrovio.antitheft.internal.model.settings.feature

import com.squareup.moshi.Moshi
import app.evrovio.Logger
import app.evrovio.PluginTag

/**
 * Data class that contains the Anti-Theft settings
 *
 * @property alertAlarmOverlaySettings - alert alarm overlay settings
 */
internal data class AntiTheftFeatureSettings(
    val alertAlarmOverlaySettings: AntiTheftAlertAlarmOverlaySettings? = null
) {
    companion object {
        /**
         * Method that uses moshi to parse a json to a
         * [AntiTheftFeatureSettings] data model object
         *
         * @param antiTheftFeatureSettingsJson - json that needs to be parsed
         * @param moshi - Moshi instance
         */
        fun createSettings(
            antiTheftFeatureSettingsJson: String?,
            moshi: Moshi
        ): AntiTheftFeatureSettings? {
            Logger.debug(
                PluginTag.getTag(),
                "AntiTheftFeatureSettings - json: $antiTheftFeatureSettingsJson"
            )
            return try {
                // A null json returns null without calling Moshi, and a JSON null literal also
                // parses to null.
                antiTheftFeatureSettingsJson?.let {
                    moshi.adapter(AntiTheftFeatureSettings::class.java)
                        .fromJson(it)
                }
            } catch (exception: Exception) {
                // Any parse failure is logged and swallowed, so callers get null exactly as for
                // missing settings.
                Logger.error(PluginTag.getTag(), "AntiTheftFeatureSettings parse error", exception)
                null
            }
        }
    }
}
