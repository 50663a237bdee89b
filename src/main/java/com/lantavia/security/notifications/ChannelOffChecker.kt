package com.lantavia.security.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.notifications2.NotificationChannelHelper

/**
 * Hears the user block or unblock one of the app's notification channels, and records and reports
 * the notification settings as they now stand.
 */
class ChannelOffChecker : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        NotificationChannelHelper.syncNotificationSettings(context)
    }
}
