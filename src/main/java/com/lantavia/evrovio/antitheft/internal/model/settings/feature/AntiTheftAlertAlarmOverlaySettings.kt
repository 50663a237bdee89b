package com.lantavia.evrovio.antitheft.internal.model.settings.feature

import com.lantavia.evrovio.model.settings.common.OverlayThemeSettings

/**
 * @property id the id of the settings
 * @property title Overlay title
 * @property messageStopAlert Message that is displayed to the user
 * @property positiveStopButtonText Stop Button content option
 * @property positiveOkButtonText Ok Button content
 * @property themeSettings Theme Settings option
 * @property commonThemeSettings Common theme
 */
internal data class AntiTheftAlertAlarmOverlaySettings(
    val id: Int,
    val title: String,
    val messageStopAlert: String,
    val positiveStopButtonText: String,
    val positiveOkButtonText: String,
    val themeSettings: AntiTheftAlertAlarmThemeSettings,
    val commonThemeSettings: OverlayThemeSettings
)
