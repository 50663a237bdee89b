/*
 * Holds the current app anomaly feature settings in memory and keeps their raw JSON in the
 * SettingsStore. Each save method parses its JSON and merges only its own section into the
 * in-memory object. It also writes the raw string to the store, except on a service restore. The
 * load methods return the stored strings as they are and leave the in-memory state unchanged.
 */
package com.lantavia.evrovio.appanomaly.bridge.datasource.services.feature_settings

import app.offline.events.SettingsStore
import app.settings.SettingsListener
import com.lantavia.evrovio.appanomaly.internal.model.settings.feature.AppAnomalyFeatureSettings
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppAnomalySettingsService
import com.squareup.moshi.Moshi

internal class AppAnomalySettingsServiceImpl(
	private val moshi: Moshi,
	private val settingsStoreManager: SettingsStore
) : AppAnomalySettingsService, SettingsListener {

	/**
	 * Starts with default values and changes only through the copy calls in the two save methods.
	 */
	private var appAnomalyFeatureSettings = AppAnomalyFeatureSettings()

	override fun getSettings(): AppAnomalyFeatureSettings {
		return appAnomalyFeatureSettings
	}

	override fun loadAppAnomalyEventOverlaySettings(): String? {
		return settingsStoreManager.getAppAnomalyEventOverlaySettings()
	}

	override fun loadAppAnomalyThreatsDetectedNotificationsSettings(): String? {
		return settingsStoreManager.getAppAnomalyThreatsDetectedNotificationsSettings()
	}

	override fun saveAppAnomalyEventOverlaySettings(
		appAnomalyEventOverlaySettingsJson: String,
		isFromServiceRestore: Boolean
	) {
		// createSettings may return null. The in-memory settings then stay as they were, but the
		// raw JSON is still written to the store when this is not a restore.
		val appAnomalyFeatureSettings =
			AppAnomalyFeatureSettings.createSettings(
				appAnomalyEventOverlaySettingsJson,
				moshi
			)
		appAnomalyFeatureSettings?.let {
			// Only the overlay section is replaced, so notification settings from an earlier save
			// are kept.
			this.appAnomalyFeatureSettings = this.appAnomalyFeatureSettings.copy(
				appAnomalyEventOverlaySettings = it.appAnomalyEventOverlaySettings
			)
		}
		// On a restore the in-memory state is updated without writing back to the store.
		if (!isFromServiceRestore) {
			settingsStoreManager.setAppAnomalyEventOverlaySettings(
				appAnomalyEventOverlaySettingsJson
			)
		}
	}

	override fun saveAppAnomalyThreatsDetectedNotificationsSettings(
		appAnomalyThreatsDetectedNotificationsSettingsJson: String,
		isFromServiceRestore: Boolean
	) {
		val appAnomalyFeatureSettings =
			AppAnomalyFeatureSettings.createSettings(
				appAnomalyThreatsDetectedNotificationsSettingsJson,
				moshi,
			)
		appAnomalyFeatureSettings?.let {
			// This mirrors the overlay save, but replaces only the notification section.
			this.appAnomalyFeatureSettings = this.appAnomalyFeatureSettings.copy(
				appUsageAnomalyDetectedNotificationSettings =
				it.appUsageAnomalyDetectedNotificationSettings
			)
		}
		if (!isFromServiceRestore) {
			settingsStoreManager.setAppAnomalyThreatsDetectedNotificationsSettings(
				appAnomalyThreatsDetectedNotificationsSettingsJson
			)
		}
	}

	override fun isSupportedFeatureSettings(): Boolean {
		return true
	}
}
