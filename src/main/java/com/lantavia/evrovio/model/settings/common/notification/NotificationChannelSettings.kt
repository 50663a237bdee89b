/*
 * Groups a channel's id, name, description and badge flag into one value.
 */
package com.lantavia.evrovio.model.settings.common.notification

data class NotificationChannelSettings(
    val id: String,

    val name: String,
    val description: String,

    val shouldShowBadge: Boolean
)
