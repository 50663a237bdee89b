/*
 * Wraps a possibly null NotificationAlert as a single-field intent payload.
 */
package com.lantavia.evrovio.zenlavex.internal.model.notifications

import com.lantavia.zenlavex.sdk.commands.NotificationAlert

internal data class ZenlaVexNotificationAlertIntentPayload(
    val notificationAlert: NotificationAlert?
)
