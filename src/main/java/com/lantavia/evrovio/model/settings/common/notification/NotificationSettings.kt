/*
 * Describes one notification's id, texts, icon resource name and type, and its channel settings,
 * and can be built from JSON through a Moshi adapter. createSettings returns null for null input
 * or when parsing throws, logging the error; otherwise it returns whatever the adapter yields.
 */
package com.lantavia.evrovio.model.settings.common.notification

import app.evrovio.Logger
import app.evrovio.PluginTag
import com.squareup.moshi.Moshi

data class NotificationSettings(
    val id: Int,
    val title: String,
    val message: String,

    val iconResName: String,
    val iconResDefType: String,

    val channelSettings: NotificationChannelSettings
) {
    companion object {
        fun createSettings(
            notificationSettingsJson: String?,
            moshi: Moshi
        ): NotificationSettings? {
            Logger.debug(PluginTag.tag(), "NotificationSettings - json: $notificationSettingsJson")
            return if (notificationSettingsJson != null) {
                try {
                    // This returns straight from the function, so on success the try expression's
                    // own value is never used.
                    return moshi.adapter(NotificationSettings::class.java)
                        .fromJson(notificationSettingsJson)
                } catch (exception: Exception) {
                    Logger.error(PluginTag.tag(), "NotificationSettings parse error", exception)
                    null
                }
            } else {
                null
            }
        }
    }
}
