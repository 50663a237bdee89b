/*
 * Keeps app-lock feature settings both in memory and in a settings store. A JSON string is parsed
 * with Moshi, and only its unlock-attempt notification settings are merged into the in-memory
 * copy. The raw JSON is then persisted unless the call comes from a service restore.
 */
package com.lantavia.evrovio.applock.bridge.datasource.services.feature_settings

import com.lantavia.evrovio.applock.internal.model.settings.feature.AppLockFeatureSettings
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppLockSettingsService
import com.lantavia.evrovio.applock.internal.datasource.feature_settings.InternalFeatureSettingsProvider
import com.squareup.moshi.Moshi
import app.offline.events.SettingsStore

class AppLockSettingsServiceImpl(
    private val moshi: Moshi,
    private val settingsStoreManager: SettingsStore
) : AppLockSettingsService, InternalFeatureSettingsProvider {
    /**
     * Holds default-constructed settings until saveAppLockNotificationsSettings merges parsed
     * values into it. It is exposed read-only through settings.
     */
    private var appLockFeatureSettings = AppLockFeatureSettings()

    override val settings: AppLockFeatureSettings
        get() = appLockFeatureSettings

    override fun loadAppLockFeatureSettings(): String? {
        return settingsStoreManager.getAppLockFeatureSettings()
    }

    override fun saveAppLockNotificationsSettings(appLockFeatureSettingsJson: String, isFromServiceRestore: Boolean){
        val encryptFeatureSettingsImpl = AppLockFeatureSettings.createSettings(appLockFeatureSettingsJson, moshi)
        // If parsing returns null, the in-memory settings stay unchanged. Otherwise only
        // unlockAttemptNotificationSettings is replaced, and every other field keeps its current
        // value.
        encryptFeatureSettingsImpl?.let { this.appLockFeatureSettings = this.appLockFeatureSettings.copy(
            unlockAttemptNotificationSettings = it.unlockAttemptNotificationSettings
        )}

        // The raw JSON is written even when parsing failed. When isFromServiceRestore is true the
        // store is left untouched.
        if(!isFromServiceRestore) {
            settingsStoreManager.setAppLockFeatureSettings(appLockFeatureSettingsJson)
        }
    }

    override fun isSupportedFeatureSettings(): Boolean {
        return true
    }
}
