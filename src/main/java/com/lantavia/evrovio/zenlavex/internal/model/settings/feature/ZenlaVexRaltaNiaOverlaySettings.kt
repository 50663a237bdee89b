/*
 * Overlay configuration: an id, an app name, both theme settings, and nullable action ids for SMS,
 * notification and chat alert URL details.
 */
package com.lantavia.evrovio.zenlavex.internal.model.settings.feature

import com.lantavia.evrovio.model.settings.common.OverlayThemeSettings

internal data class ZenlaVexRaltaNiaOverlaySettings(
    val id: Int,
    val viewSmsThreatUrlDetailsActionId: Int?,
    val viewNotificationThreatUrlDetailsActionId: Int?,
    val viewChatAlertThreatUrlDetailsActionId: Int?,
    val appName: String,
    val themeSettings: ZenlaVexRaltaNiaThemeSettings,
    val commonThemeSettings: OverlayThemeSettings
) {
}
