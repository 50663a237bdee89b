/*
 * Bundles a notification's numeric id and creation-time string with optional extras.
 */
package com.lantavia.evrovio.model.notifications

data class NotificationPayload(
    val notificationId: Int,
    val creationTimestamp: String,
    val inAppNotificationId: String? = null,
    val jsonData: String? = null,
)
