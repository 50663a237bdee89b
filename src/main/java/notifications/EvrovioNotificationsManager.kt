package notifications

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.createPermanentNotification
import app.offline.events.SettingsStore
import com.lantavia.evrovio.model.settings.common.notification.NotificationSettings
import com.squareup.moshi.Moshi

/**
 * The service's notifications: the permanent notification described by the app's
 * "permanentServiceNotificationSettings", and the status bar notifications of the features. They
 * are shown only while both the system and the user (updateNotificationsPermissionByUser) allow
 * notifications.
 */
class EvrovioNotificationsManager(
    private val context: Context,
    private val settingsStore: SettingsStore,
    private val moshi: Moshi
) {
    private var permanentNotificationSettings: NotificationSettings? = null

    /** Takes the permanent notification settings the start intent carries; an intent without them keeps the current ones. */
    fun updateNotificationSettings(intent: Intent) {
        NotificationSettings.createSettings(intent.getStringExtra("permanentServiceNotificationSettings"), moshi)?.let {
            permanentNotificationSettings = it
        }
    }

    fun getPermanentNotificationSettings(): NotificationSettings? = permanentNotificationSettings

    fun areNotificationsEnabled(): Boolean =
        settingsStore.isUserNotificationsPermissionEnabled() &&
            NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun updateNotificationsPermissionByUser(areNotificationsEnabled: Boolean) {
        settingsStore.setUserNotificationsPermissionPreference(areNotificationsEnabled)
    }

    /** The permanent notification's settings while notifications are allowed, else null. */
    fun checkNotificationPermission(): NotificationSettings? =
        if (areNotificationsEnabled()) permanentNotificationSettings else null

    fun createPermanentNotification(context: Context): Notification? {
        val settings = permanentNotificationSettings ?: return null
        return createPermanentNotification(
            context,
            settings.title,
            settings.message,
            settings.iconResName,
            settings.iconResDefType,
            settings.channelSettings,
            settings.id
        )
    }

    fun getNotification(context: Context): Notification? = createPermanentNotification(context)

    fun updatePermanentNotification(context: Context, notification: Notification, notificationId: Int) {
        NotificationManagerCompat.from(context).notify(notificationId, notification)
    }

    fun showNotification(context: Context, notification: Notification, notificationId: Int) {
        if (areNotificationsEnabled()) {
            NotificationManagerCompat.from(context).notify(notificationId, notification)
        } else {
            Logger.debug(PluginTag.className, "showNotification - notifications are off, not shown: $notificationId")
        }
    }
}
