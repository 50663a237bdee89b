package config

import android.content.Context
import app.evrovio.createNotification
import app.offline.events.SettingsStore
import com.lantavia.evrovio.model.settings.common.notification.EngagementNotificationSettingsWrapper
import com.squareup.moshi.Moshi
import notifications.EvrovioNotificationsManager

/**
 * After the app is updated (its alarms are gone), shows the stored engagement notifications that
 * came due meanwhile and drops them from the store; the later ones are scheduled again on start.
 */
class ConfigManager(
    private val evrovioNotificationsManager: EvrovioNotificationsManager,
    private val settingsStore: SettingsStore,
    private val moshi: Moshi
) {
    fun handleAppUpdate(context: Context) {
        val adapter = moshi.adapter(EngagementNotificationSettingsWrapper::class.java)
        val now = System.currentTimeMillis()
        settingsStore.getScheduledNotifications().orEmpty().forEach { engagementNotificationJson ->
            val engagementNotification = adapter.fromJson(engagementNotificationJson) ?: return@forEach
            if (!engagementNotification.hasAlreadyBeenTriggered && engagementNotification.nextTriggerTimestamp <= now) {
                val settings = engagementNotification.notificationSettings
                createNotification(
                    context = context,
                    notificationTitle = settings.title,
                    notificationMessage = settings.message,
                    notificationIconResName = settings.iconResName,
                    notificationIconResDefType = settings.iconResDefType,
                    channelSettings = settings.channelSettings
                )?.let { evrovioNotificationsManager.showNotification(context, it, settings.id) }
                settingsStore.removeScheduledNotification(engagementNotificationJson)
            }
        }
    }
}
