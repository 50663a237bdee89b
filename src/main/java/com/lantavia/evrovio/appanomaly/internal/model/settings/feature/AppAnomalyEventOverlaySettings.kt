/*
 * Holds the texts and theme settings for an overlay shown on an app anomaly event, including
 * success and error messages for the uninstall and add-to-exception actions.
 */
package com.lantavia.evrovio.appanomaly.internal.model.settings.feature

import com.lantavia.evrovio.model.settings.common.OverlayThemeSettings

/**
 * Carries two theme objects: one typed for this overlay and one of the common OverlayThemeSettings
 * type.
 */
data class AppAnomalyEventOverlaySettings(
    val id: Int,
    val title: String,
    val threatLabel: String,
    val message: String,
    val infoMessage: String,
    val positiveButtonText: String,
    val negativeButtonText: String,
    val actionUninstallSuccessMessage: String,
    val actionUninstallErrorMessage: String,
    val actionAddToExceptionSuccessMessage: String,
    val actionAddToExceptionErrorMessage: String,
    val themeSettings: AppAnomalyEventOverlayThemeSettings,
    val commonThemeSettings: OverlayThemeSettings
)
