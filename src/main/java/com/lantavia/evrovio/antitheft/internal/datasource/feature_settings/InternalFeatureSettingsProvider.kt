package com.lantavia.evrovio.antitheft.internal.datasource.feature_settings

import com.lantavia.evrovio.antitheft.internal.model.settings.feature.AntiTheftFeatureSettings

/**
 * The anti-theft feature settings as last saved from the app.
 */
internal interface InternalFeatureSettingsProvider {
    val settings: AntiTheftFeatureSettings
}
