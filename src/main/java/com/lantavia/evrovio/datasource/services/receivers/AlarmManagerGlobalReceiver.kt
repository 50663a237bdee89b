package com.lantavia.evrovio.datasource.services.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.evrovio.EncryptedPreferences
import app.evrovio.PluginTag
import app.evrovio.Logger
import app.offline.events.SettingsStore

/**
 * The [BroadcastReceiver] subclass that handles the alarm triggers for notifications scheduling.
 * Once a trigger is received, it takes the notification data from the intent extras and stores it into the SDK settings storage.
 * It then sends a [LocalBroadcastManager] broadcast to all clients that are registered to handle [EvrovioScheduledNotificationsReceiver] triggers.
 * */
class AlarmManagerGlobalReceiver : BroadcastReceiver() {
    /**
     * Only the engagement scheduled notification action is handled. Any other action is logged and
     * then ignored.
     */
    override fun onReceive(context: Context, intent: Intent) {
        Logger.warn(PluginTag.className, "AlarmManagerGlobalReceiver onReceive: received scheduled notification")
        when (intent.action) {
            "ENGAGEMENT_SCHEDULED_NOTIFICATIONS_INTENT_ACTION" -> {
                // The data is stored before the rebroadcast, so it is kept even when no in-app
                // listener is registered. Missing extras skip the store.
                intent.extras?.getString("engagementNotificationDataKey")?.let {
                    SettingsStore(EncryptedPreferences(context)).addScheduledNotification(it)
                }
                // Forwards the same intent in-process, with its action, to receivers such as
                // EvrovioScheduledNotificationsReceiver.
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(intent)
            }
        }
    }
}
