package com.lantavia.evrovio.applock.internal.datasource.feature_settings

import com.lantavia.evrovio.applock.internal.model.settings.feature.AppLockFeatureSettings

/**
 * The app lock feature settings as last saved from the app.
 */
interface InternalFeatureSettingsProvider {
    val settings: AppLockFeatureSettings
}
