/*
 * Holds a dialog style resource name together with its def type string.
 */
package com.lantavia.evrovio.model.settings.common

data class OverlayThemeSettings(
    val appCompatDialogThemeStyleResName: String,
    val appCompatDialogThemeStyleResDefType: String
)
