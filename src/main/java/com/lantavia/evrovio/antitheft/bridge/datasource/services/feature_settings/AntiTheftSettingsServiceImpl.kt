/*
 * Keeps the anti-theft feature settings in memory and persists their raw JSON through a settings
 * store. Saving parses the JSON into the cached settings object, and a null parse result keeps the
 * previous value. The raw JSON is then written to the store unless the call comes from a service
 * restore. Loading returns the stored JSON string without touching the cache, so the cached
 * settings change only through save.
 */
package com.lantavia.evrovio.antitheft.bridge.datasource.services.feature_settings

import app.offline.events.SettingsStore
import com.lantavia.evrovio.antitheft.internal.datasource.feature_settings.InternalFeatureSettingsProvider
import com.lantavia.evrovio.antitheft.internal.model.settings.feature.AntiTheftFeatureSettings
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntiTheftSettingsService
import com.squareup.moshi.Moshi

internal class AntiTheftSettingsServiceImpl(
    private val moshi: Moshi,
    private val settingsStoreManager: SettingsStore
) : AntiTheftSettingsService, InternalFeatureSettingsProvider {

    /**
     * Default-constructed settings until a save parses successfully; the settings getter reads
     * this field.
     */
    private var antiTheftFeatureSettings: AntiTheftFeatureSettings = AntiTheftFeatureSettings()

    override val settings: AntiTheftFeatureSettings
        get() = antiTheftFeatureSettings

    override fun loadAntiTheftFeatureSettings(): String? {
        // Returns the stored JSON as is; callers must pass it to save for the cached settings to
        // reflect it.
        return settingsStoreManager.getAntiTheftFeatureSettings()
    }

    override fun saveAntiTheftFeatureSettings(antiTheftFeatureSettingsJson: String, isFromServiceRestore: Boolean) {
        val antitheftSettings = AntiTheftFeatureSettings.createSettings(antiTheftFeatureSettingsJson, moshi)
        // A null result from createSettings leaves the previously cached settings in place, but
        // the JSON is still stored below.
        if (antitheftSettings != null) {
            antiTheftFeatureSettings = antitheftSettings
        }

        // A restore from the service already has the settings stored
        if(!isFromServiceRestore){
            settingsStoreManager.setAntiTheftFeatureSettings(antiTheftFeatureSettingsJson)
        }
    }

    override fun isSupportedFeatureSettings(): Boolean {
        return true
    }
}
