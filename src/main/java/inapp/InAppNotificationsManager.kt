package inapp

import com.lantavia.evrovio.model.events.EventContainerModel
import com.lantavia.evrovio.model.in_app_notifications.events.OPInAppNotificationPayloadEvent
import com.lantavia.evrovio.model.notifications.NotificationPayload

/**
 * Sends a notification to the app, to show inside it, as an APP_EVT_IN_APP_NOTIFICATION_PAYLOAD
 * event on the data flow.
 */
class InAppNotificationsManager {
    fun showInAppNotification(
        notificationPayload: NotificationPayload,
        eventEmitter: (EventContainerModel, Boolean) -> Unit
    ) {
        eventEmitter(
            EventContainerModel(
                timestamp = System.currentTimeMillis(),
                event = OPInAppNotificationPayloadEvent(notificationPayload)
            ),
            false
        )
    }
}
