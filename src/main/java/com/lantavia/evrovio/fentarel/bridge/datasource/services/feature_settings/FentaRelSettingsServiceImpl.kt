/*
 * Keeps the parsed feature settings in memory and persists their raw JSON through SettingsStore.
 * getSettings returns a default FentaRelFeatureSettings until a save parses successfully.
 * loadFentaRelFeatureSettings only reads the stored string and does not refresh the in-memory
 * model.
 */
package com.lantavia.evrovio.fentarel.bridge.datasource.services.feature_settings

import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.FentaRelSettingsService
import com.lantavia.evrovio.fentarel.internal.datasource.feature_settings.InternalFeatureSettingsProvider
import com.lantavia.evrovio.fentarel.internal.model.settings.feature.FentaRelFeatureSettings
import com.squareup.moshi.Moshi
import app.offline.events.SettingsStore

internal class FentaRelSettingsServiceImpl(private val moshi: Moshi, private val settingsStoreManager: SettingsStore) :
    FentaRelSettingsService,
    InternalFeatureSettingsProvider {

    // Keep the currently parsed fentaRelFeatureSettings
    private var fentaRelFeatureSettings: FentaRelFeatureSettings = FentaRelFeatureSettings()


    override fun getSettings(): FentaRelFeatureSettings {
        return fentaRelFeatureSettings
    }

    override fun loadFentaRelFeatureSettings(): String? {
        return settingsStoreManager.getFentaRelFeatureSettings()
    }

    override fun saveFentaRelFeatureSettings(
        fentaRelFeatureSettingsJson: String,
        isFromServiceRestore: Boolean
    ) {
        // A null parse result keeps the previous model, but the raw string is still stored below.
        val newSettingsModel = FentaRelFeatureSettings.createSettings(fentaRelFeatureSettingsJson, moshi)
        if (newSettingsModel != null) {
            fentaRelFeatureSettings = newSettingsModel
        }

        // A restore refreshes only the in-memory model and leaves the store as it is.
        if (!isFromServiceRestore) {
            settingsStoreManager.setFentaRelFeatureSettings(fentaRelFeatureSettingsJson)
        }
    }

    override fun isSupportedFeatureSettings(): Boolean {
        return true
    }
}
