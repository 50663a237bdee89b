package engagement

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.evrovio.Logger
import app.evrovio.PluginTag
import app.offline.events.SettingsStore
import com.lantavia.evrovio.datasource.services.receivers.AlarmManagerGlobalReceiver
import com.lantavia.evrovio.model.settings.common.notification.EngagementNotificationSettingsWrapper
import com.squareup.moshi.Moshi

/**
 * Sets again the alarms of the engagement notifications stored while the service was down: each
 * fires at its trigger time (at once when that has passed) into AlarmManagerGlobalReceiver. One
 * already triggered leaves the store.
 */
class ContextBackgroundService(
    private val context: Context,
    private val moshi: Moshi,
    private val settingsStore: SettingsStore
) {
    fun rescheduleNotifications(notificationHashes: Set<String>) {
        val adapter = moshi.adapter(EngagementNotificationSettingsWrapper::class.java)
        notificationHashes.forEach { engagementNotificationJson ->
            val engagementNotification = try {
                adapter.fromJson(engagementNotificationJson)
            } catch (e: Exception) {
                Logger.error(PluginTag.className, "rescheduleNotifications - parse error", e)
                null
            }
            if (engagementNotification == null || engagementNotification.hasAlreadyBeenTriggered) {
                settingsStore.removeScheduledNotification(engagementNotificationJson)
            } else {
                val intent = Intent(context, AlarmManagerGlobalReceiver::class.java)
                    .setAction("ENGAGEMENT_SCHEDULED_NOTIFICATIONS_INTENT_ACTION")
                    .putExtra("engagementNotificationDataKey", engagementNotificationJson)
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    engagementNotification.notificationSettings.id,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                val triggerAt = maxOf(engagementNotification.nextTriggerTimestamp, System.currentTimeMillis())
                (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
                    .set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
            }
        }
    }
}
