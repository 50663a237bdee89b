package notifications

import android.content.Context
import android.os.Bundle
import app.dataflow.DataFlowRouter
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.evrovio.createNotification
import app.evrovio.createPendingIntent
import app.offline.events.SettingsStore
import app.push.ScheduledNotificationListener
import com.lantavia.evrovio.model.notifications.NotificationPayload
import com.lantavia.evrovio.model.settings.common.notification.EngagementNotificationSettingsWrapper
import com.squareup.moshi.Moshi
import inapp.InAppNotificationsManager

/**
 * Shows an engagement notification when its alarm comes (EvrovioScheduledNotificationsReceiver):
 * in the status bar and, as an in-app notification, to the app. A shown notification leaves the
 * store of missed scheduled notifications.
 */
class NotificationScheduler(
    private val context: Context,
    private val moshi: Moshi,
    private val evrovioNotificationsManager: EvrovioNotificationsManager,
    private val inAppNotificationsManager: InAppNotificationsManager,
    private val dataFlowRouter: DataFlowRouter,
    private val settingsStore: SettingsStore,
) : ScheduledNotificationListener {

    override fun onScheduledNotification(scheduledNotificationPayload: Bundle?) {
        val engagementNotificationJson = scheduledNotificationPayload?.getString("engagementNotificationDataKey") ?: return
        val engagementNotification = try {
            moshi.adapter(EngagementNotificationSettingsWrapper::class.java).fromJson(engagementNotificationJson)
        } catch (e: Exception) {
            Logger.error(PluginTag.className, "NotificationScheduler - engagement notification parse error", e)
            null
        } ?: return

        val settings = engagementNotification.notificationSettings
        val notificationPayload = NotificationPayload(settings.id, System.currentTimeMillis().toString())
        val notificationPayloadJson = moshi.adapter(NotificationPayload::class.java).toJson(notificationPayload)
        createNotification(
            context = context,
            notificationTitle = settings.title,
            notificationMessage = settings.message,
            notificationIconResName = settings.iconResName,
            notificationIconResDefType = settings.iconResDefType,
            channelSettings = settings.channelSettings,
            pendingIntent = createPendingIntent(context, settings.id, notificationPayloadJson)
        )?.let { evrovioNotificationsManager.showNotification(context, it, settings.id) }

        inAppNotificationsManager.showInAppNotification(notificationPayload, dataFlowRouter::onEventReceived)
        settingsStore.removeScheduledNotification(engagementNotificationJson)
    }
}
