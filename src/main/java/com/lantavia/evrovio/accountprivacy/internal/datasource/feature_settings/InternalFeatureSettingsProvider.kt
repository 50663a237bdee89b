package com.lantavia.evrovio.accountprivacy.internal.datasource.feature_settings

import com.lantavia.evrovio.accountprivacy.internal.model.settings.feature.AccountPrivacyFeatureSettings

/**
 * The account privacy feature settings as last saved from the app.
 */
interface InternalFeatureSettingsProvider {
    val settings: AccountPrivacyFeatureSettings
}
