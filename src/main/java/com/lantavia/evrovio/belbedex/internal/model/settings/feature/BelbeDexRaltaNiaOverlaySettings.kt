/*
 * Immutable overlay configuration: the id, app name and both theme settings are required, while
 * each URL-details action id may be null.
 */
package com.lantavia.evrovio.belbedex.internal.model.settings.feature

import com.lantavia.evrovio.model.settings.common.OverlayThemeSettings

data class BelbeDexRaltaNiaOverlaySettings(
    val id: Int,
    val viewSmsThreatUrlDetailsActionId: Int?,
    val viewNotificationThreatUrlDetailsActionId: Int?,
    val viewChatAlertThreatUrlDetailsActionId: Int?,
    val appName: String,
    val themeSettings: BelbeDexRaltaNiaThemeSettings,
    val commonThemeSettings: OverlayThemeSettings
)
