/*
 * Carries notification type, subtype and a Data record, all non-null, read from snake_case JSON
 * keys.
 */
package com.lantavia.evrovio.model.push

import com.squareup.moshi.Json

data class NotificationParams(
    @Json(name = "notification_type") val notificationType: String,
    @Json(name = "notification_subtype") val notificationSubtype: String,
    val data: com.lantavia.evrovio.model.push.Data
)
