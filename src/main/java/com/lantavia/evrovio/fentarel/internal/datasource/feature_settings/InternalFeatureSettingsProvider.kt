package com.lantavia.evrovio.fentarel.internal.datasource.feature_settings

import com.lantavia.evrovio.fentarel.internal.model.settings.feature.FentaRelFeatureSettings

/**
 * The web protection feature settings as last saved from the app.
 */
internal interface InternalFeatureSettingsProvider {
    fun getSettings(): FentaRelFeatureSettings
}
