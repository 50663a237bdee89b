package com.lantavia.evrovio.belbedex.bridge.datasource.services.feature_settings

import app.offline.events.SettingsStore
import belbedex.BelbeDexSettingsProvider
import com.lantavia.evrovio.belbedex.internal.model.settings.feature.BelbeDexFeatureSettings
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.BelbeDexSettingsService
import com.squareup.moshi.Moshi

/**
 * Keeps one in-memory chat protection settings object built from the two payloads the app sends
 * (the threat link overlay, the chat alert notification), and stores each raw payload unless the
 * call is a restore.
 */
class BelbeDexSettingsServiceImpl(
    private val moshi: Moshi,
    private val settingsStoreManager: SettingsStore,
) : BelbeDexSettingsService, BelbeDexSettingsProvider {

    override var settings = BelbeDexFeatureSettings()
        private set

    override fun isSupportedFeatureSettings(): Boolean = true

    override fun loadBelbeDexThreatUrlNotificationSettings(): String? =
        settingsStoreManager.getBelbeDexThreatUrlNotificationSettings()

    override fun saveBelbeDexThreatUrlNotificationSettings(belbeDexThreatUrlNotificationSettingsJson: String, isFromServiceRestore: Boolean) {
        BelbeDexFeatureSettings.createSettings(belbeDexThreatUrlNotificationSettingsJson, moshi)?.let {
            settings = settings.copy(chatAlertNotificationSettings = it.chatAlertNotificationSettings)
        }
        if (!isFromServiceRestore) {
            settingsStoreManager.setBelbeDexThreatUrlNotificationSettings(belbeDexThreatUrlNotificationSettingsJson)
        }
    }

    override fun loadBelbeDexThreatRaltaNiaOverlaySettings(): String? =
        settingsStoreManager.getBelbeDexThreatRaltaNiaOverlaySettings()

    override fun saveBelbeDexThreatRaltaNiaOverlaySettings(belbeDexThreatRaltaNiaOverlaySettingsJson: String, isFromServiceRestore: Boolean) {
        BelbeDexFeatureSettings.createSettings(belbeDexThreatRaltaNiaOverlaySettingsJson, moshi)?.let {
            settings = settings.copy(threatRaltaNiaOverlaySettings = it.threatRaltaNiaOverlaySettings)
        }
        if (!isFromServiceRestore) {
            settingsStoreManager.setBelbeDexThreatRaltaNiaOverlaySettings(belbeDexThreatRaltaNiaOverlaySettingsJson)
        }
    }
}
