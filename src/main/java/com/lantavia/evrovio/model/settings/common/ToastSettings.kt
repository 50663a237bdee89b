/*
 * Carries a message text and a flag choosing short over long length.
 */
package com.lantavia.evrovio.model.settings.common

data class ToastSettings(
    val message: String,
    val withShortLength: Boolean
)
