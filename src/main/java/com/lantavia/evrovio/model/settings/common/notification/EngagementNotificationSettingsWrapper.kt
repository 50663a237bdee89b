/*
 * Bundles notification settings with a next trigger timestamp and an already-triggered flag.
 */
package com.lantavia.evrovio.model.settings.common.notification

data class EngagementNotificationSettingsWrapper(
    val nextTriggerTimestamp: Long,
    val hasAlreadyBeenTriggered: Boolean,
    val notificationSettings: NotificationSettings
)
