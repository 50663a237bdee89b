package com.lantavia.evrovio.model.settings.common.notification

/**
 * A way to signal the type of the notification channel.
 */
enum class NotificationChannelType(val id: String) {
    /**
     * The id string differs from the constant name; only this one is camelCase.
     */
    APP_STATE("appState"),
    HIGH_PRIORITY("high_priority"),
    SECURITY("security"),
    PROTECTION_STATUS("protection_status"),
    FEATURE_ACTIVATION("feature_activation")
}
