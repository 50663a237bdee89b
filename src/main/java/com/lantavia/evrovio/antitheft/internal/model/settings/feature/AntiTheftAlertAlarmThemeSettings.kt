package com.lantavia.evrovio.antitheft.internal.model.settings.feature

/**
 * @property titleIconResName name of the icon resource used for the alert alarm overlay title
 * @property titleIconResDefType resource type of the title icon
 * @property backgroundColor Background Color
 * @property titlesColor Title Font Color
 * @property messagesColor Message Font Color
 * @property positiveButtonBackgroundColor Positive Button Background Color
 * @property positiveButtonTextColor Positive Button Font Color
 */
internal data class AntiTheftAlertAlarmThemeSettings(
    val titleIconResName: String,
    val titleIconResDefType: String,
    val backgroundColor: String,
    val titlesColor: String,
    val messagesColor: String,
    val positiveButtonBackgroundColor: String,
    val positiveButtonTextColor: String
)
