package app.push

import android.os.Bundle

/**
 * Interface used to notify the observers about scheduled notifications.
 */
interface ScheduledNotificationListener {

    /**
     * Callback used to notify the event to the listeners.
     *
     * @param scheduledNotificationPayload the content of the notification scheduled.
     */
    fun onScheduledNotification(scheduledNotificationPayload: Bundle?)
}
