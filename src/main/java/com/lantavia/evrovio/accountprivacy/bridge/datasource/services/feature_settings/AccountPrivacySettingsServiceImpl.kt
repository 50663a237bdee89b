/*
 * Keeps account privacy feature settings in memory and passes the raw scan-completed notification
 * settings JSON to a settings store. Saving parses the JSON with Moshi through createSettings and
 * merges its two notification fields into the in-memory value when parsing gives a result. It then
 * writes the raw JSON to the store unless the call comes from a service restore. Loading reads
 * only from the store, so the settings property reflects only what has passed through save since
 * construction.
 */
package com.lantavia.evrovio.accountprivacy.bridge.datasource.services.feature_settings

import com.lantavia.evrovio.accountprivacy.internal.datasource.feature_settings.InternalFeatureSettingsProvider
import com.lantavia.evrovio.accountprivacy.internal.model.settings.feature.AccountPrivacyFeatureSettings
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AccountPrivacySettingsService
import app.offline.events.SettingsStore
import com.squareup.moshi.Moshi

class AccountPrivacySettingsServiceImpl(
    private val moshi: Moshi,
    private val settingsStoreManager: SettingsStore,
) : AccountPrivacySettingsService, InternalFeatureSettingsProvider {

    override fun isSupportedFeatureSettings(): Boolean {
        return true
    }

    override fun loadAccountPrivacyScanCompletedNotificationSettings(): String? {
        return settingsStoreManager.getScanCompletedNotificationSettings()
    }

    override fun saveAccountPrivacyScanCompletedNotificationSettings(
        scanCompletedNotificationSettingsJson: String,
        isFromServiceRestore: Boolean,
    ) {
        val newSettings = AccountPrivacyFeatureSettings.createSettings(
            scanCompletedNotificationSettingsJson,
            moshi
        )
        // A null parse result leaves the in-memory settings as they were, but the raw JSON is
        // still persisted below when not restoring.
        if (newSettings != null) {
            // copy keeps every other field of the current settings and replaces only the two
            // notification fields.
            accountPrivacyFeatureSettings = accountPrivacyFeatureSettings.copy(
                scanCompletedWithLeaksNotificationSettings = newSettings.scanCompletedWithLeaksNotificationSettings,
                scanCompletedSafeNotificationSettings = newSettings.scanCompletedSafeNotificationSettings,
            )
        }
        if (!isFromServiceRestore) { // persist only when the settings do not come from a service restore
            settingsStoreManager.setScanCompletedNotificationSettings(
                scanCompletedNotificationSettingsJson
            )
        }
    }

    /**
     * Starts from default values and is replaced only by save; the event handler reads it through
     * the settings property.
     */
    private var accountPrivacyFeatureSettings = AccountPrivacyFeatureSettings()
    override val settings: AccountPrivacyFeatureSettings
        get() = accountPrivacyFeatureSettings
}
