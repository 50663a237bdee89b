/*
 * Describes one action by optional icon resource id, title and pending intent.
 */
package com.lantavia.evrovio.model.settings.common.notification

import android.app.PendingIntent

data class NotificationActionSettings(
    val iconRes: Int? = null,
    val title: String?,
    val pendingIntent: PendingIntent?
)
