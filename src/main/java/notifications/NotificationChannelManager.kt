package notifications

import android.content.Context

/**
 * Holds the context the service's notification channels are created in; the channels themselves
 * are created with each notification (app.evrovio.createNotificationChannel).
 */
class NotificationChannelManager(private val context: Context)
