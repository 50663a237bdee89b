package com.lantavia.evrovio.applock.internal.model.settings.feature

import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import app.evrovio.PluginTag
import app.evrovio.Logger
import com.squareup.moshi.Moshi

/**
 * The app lock settings sent by the app: the failed-unlock-attempt notification (null when absent).
 */
data class AppLockFeatureSettings(
    val unlockAttemptNotificationSettings: NotificationSettings? = null
) {
    companion object {
        // Returns null when the json is missing or cannot be parsed
        fun createSettings(appLockFeatureSettingsJson: String?, moshi: Moshi): AppLockFeatureSettings? {
            Logger.debug(PluginTag.className, "AppLockFeatureSettings - json: $appLockFeatureSettingsJson")

            return try {
                appLockFeatureSettingsJson?.let {
                    moshi.adapter(AppLockFeatureSettings::class.java).fromJson(it)
                }
            } catch (e: Exception) {
                Logger.error(PluginTag.className, "AppLockFeatureSettings parse error", e)
                null
            }
        }
    }
}
