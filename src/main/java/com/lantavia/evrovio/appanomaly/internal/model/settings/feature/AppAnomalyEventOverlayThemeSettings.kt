/*
 * Carries string values for the colours and icons that theme the app-anomaly event overlay.
 */
package com.lantavia.evrovio.appanomaly.internal.model.settings.feature

/**
 * Each icon is a name plus def-type string pair; only the fallback threat icon pair may be null,
 * and every other value is required.
 */
data class AppAnomalyEventOverlayThemeSettings(
    val titleIconResName: String,
    val titleIconResDefType: String,
    val backgroundColor: String,
    val titlesColor: String,
    val threatLabelColor: String,
    val messagesColor: String,
    val infoMessagesIconResName: String,
    val infoMessagesIconResDefType: String,
    val infoMessagesColor: String,
    val infoMessagesBackgroundColor: String,
    val infoMessagesStrokeColor: String,
    val positiveButtonBackgroundColor: String,
    val positiveButtonTextColor: String,
    val negativeButtonBackgroundColor: String,
    val negativeButtonTextColor: String,
    val negativeButtonStrokeColor: String,
    val fallbackThreatResIconName: String?,
    val fallbackThreatIconResDefType: String?
)
