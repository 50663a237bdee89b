/*
 * Holds optional notification settings for the two scan outcomes, leaks found and safe. The
 * companion builds an instance from a JSON string through Moshi and falls back to null instead of
 * throwing.
 */
package com.lantavia.evrovio.accountprivacy.internal.model.settings.feature

import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import app.evrovio.Logger
import app.evrovio.PluginTag
import com.squareup.moshi.Moshi

data class AccountPrivacyFeatureSettings(
    val scanCompletedWithLeaksNotificationSettings: NotificationSettings? = null,
    val scanCompletedSafeNotificationSettings: NotificationSettings? = null
) {

    companion object {

        /**
         * Returns null for null input and after any exception while parsing.
         */
        fun createSettings(accountPrivacyFeatureSettingsJson: String?, moshi: Moshi): AccountPrivacyFeatureSettings? {
            Logger.debug(PluginTag.tag(), "AccountPrivacyFeatureSettings - json: $accountPrivacyFeatureSettingsJson")
            if (accountPrivacyFeatureSettingsJson != null) {
                try {
                    // The result of fromJson is returned unchanged, and its type allows null.
                    return moshi.adapter(AccountPrivacyFeatureSettings::class.java)
                        .fromJson(accountPrivacyFeatureSettingsJson)
                } catch (e: Exception) {
                    // The exception is logged and swallowed, so control falls through to the null
                    // return.
                    Logger.error(PluginTag.tag(), "AccountPrivacyFeatureSettings parse error", e)
                }
            }
            return null
        }
    }
}
