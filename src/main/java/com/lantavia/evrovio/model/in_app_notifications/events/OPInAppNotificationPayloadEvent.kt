/*
 * Carries a notification payload as an event, so it can go wherever Events are accepted.
 */
package com.lantavia.evrovio.model.in_app_notifications.events

import com.lantavia.evrovio.model.notifications.NotificationPayload
import com.lantavia.evrovio.sdk.core.Events

data class OPInAppNotificationPayloadEvent(val payload: NotificationPayload) : Events()
