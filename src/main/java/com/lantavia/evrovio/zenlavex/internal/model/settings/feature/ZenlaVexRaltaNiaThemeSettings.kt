package com.lantavia.evrovio.zenlavex.internal.model.settings.feature

/**
 * Colours are kept as plain strings, and this class neither parses nor checks their format. Every
 * field is required, with no defaults.
 */
internal data class ZenlaVexRaltaNiaThemeSettings(
    val backgroundColor: String,
    val titleColor: String,
    val appNameColor: String,
    val sourceAppNameColor: String,
    val linkColor: String,
    val adviceSectionLabelColor: String,
    val adviceMessagesItemsColor: String,
    val positiveButtonBackgroundColor: String,
    val positiveButtonTextColor: String,
    val negativeButtonTextColor: String,
    val negativeButtonStrokeColor: String,
    val negativeButtonBackgroundColor: String,
)
