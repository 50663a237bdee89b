/*
 * Keeps an in-memory ZenlaVexFeatureSettings object in step with two raw JSON settings strings
 * held in a SettingsStore. Each save method parses its JSON with Moshi through
 * ZenlaVexFeatureSettings.createSettings and merges only its own sections into the in-memory
 * object by copy. It then writes the raw string to the store, unless the call is a restore.
 * Passing a loaded string back into the matching save method with isFromServiceRestore set to true
 * rebuilds the in-memory object without writing the store again.
 */
package com.lantavia.evrovio.zenlavex.bridge.datasource.services.feature_settings

import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ZenlaVexSettingsService
import com.lantavia.evrovio.zenlavex.internal.model.settings.feature.ZenlaVexFeatureSettings
import dp.FeatureSettingsProvider
import com.squareup.moshi.Moshi
import app.offline.events.SettingsStore

internal class ZenlaVexSettingsServiceImpl(
    private val moshi: Moshi,
    private val settingsStoreManager: SettingsStore,
) : ZenlaVexSettingsService, FeatureSettingsProvider {

    /**
     * Starts as a default instance; the save methods only replace it with copies and never change
     * it in place, so getSettings returns whichever instance is current at call time.
     */
    private var zenlaVexFeatureSettings = ZenlaVexFeatureSettings()

    override fun getSettings(): ZenlaVexFeatureSettings = zenlaVexFeatureSettings

    override fun isSupportedFeatureSettings(): Boolean = true

    override fun loadZenlaVexThreatRaltaNiaOverlaySettings(): String? {
        return settingsStoreManager.getZenlaVexThreatRaltaNiaOverlaySettings()
    }

    override fun loadZenlaVexThreatUrlNotificationSettings(): String? {
        return settingsStoreManager.getZenlaVexThreatUrlNotificationSettings()
    }

    override fun saveZenlaVexThreatRaltaNiaOverlaySettings(
        zenlaVexFeatureSettingsJson: String,
        isFromServiceRestore: Boolean,
    ) {
        zenlaVexFeatureSettingsJson.let {
            // createSettings can return null, and then the in-memory settings stay unchanged; the
            // raw string is still persisted below when this is not a restore.
            val mappedSettings = ZenlaVexFeatureSettings.createSettings(it, moshi)

            mappedSettings?.let {
                zenlaVexFeatureSettings = zenlaVexFeatureSettings.copy(
                    threatRaltaNiaOverlaySettings = it.threatRaltaNiaOverlaySettings,
                )
            }

            if (!isFromServiceRestore) {
                settingsStoreManager.setZenlaVexThreatRaltaNiaOverlaySettings(
                    zenlaVexFeatureSettingsJson = it,
                )
            }
        }
    }

    override fun saveZenlaVexThreatUrlNotificationSettings(
        zenlaVexFeatureSettingsJson: String,
        isFromServiceRestore: Boolean,
    ) {
        zenlaVexFeatureSettingsJson.let {
            val mappedSettings = ZenlaVexFeatureSettings.createSettings(it, moshi)

            // Only the two alert notification sections are taken from the parsed object; the
            // overlay section and all other fields keep their current values.
            mappedSettings?.let {
                zenlaVexFeatureSettings = zenlaVexFeatureSettings.copy(
                    smsAlertNotificationSettings = it.smsAlertNotificationSettings,
                    notificationAlertNotificationSettings = it.notificationAlertNotificationSettings,
                )
            }

            if (!isFromServiceRestore) {
                settingsStoreManager.setZenlaVexThreatUrlNotificationSettings(
                    zenlaVexFeatureSettingsJson = it,
                )
            }
        }
    }
}
