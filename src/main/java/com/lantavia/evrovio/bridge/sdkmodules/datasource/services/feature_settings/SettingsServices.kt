package com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings

// A feature's settings sent by the app, kept as JSON: load gives the stored JSON (null when none),
// save stores and applies it; isFromServiceRestore marks a replay after the service restarts.

interface AccountPrivacySettingsService {
    fun isSupportedFeatureSettings(): Boolean

    fun loadAccountPrivacyScanCompletedNotificationSettings(): String?

    fun saveAccountPrivacyScanCompletedNotificationSettings(accountPrivacyScanCompletedNotificationSettingsJson: String, isFromServiceRestore: Boolean)
}

interface AntiTheftSettingsService {
    fun isSupportedFeatureSettings(): Boolean

    fun loadAntiTheftFeatureSettings(): String?

    fun saveAntiTheftFeatureSettings(antiTheftFeatureSettingsJson: String, isFromServiceRestore: Boolean)
}

interface AntimalwareSettingsService {
    fun isSupportedFeatureSettings(): Boolean

    fun loadAntimalwareAutoScanOverlaysSettings(): String?

    fun saveAntimalwareAutoScanOverlaysSettings(antimalwareAutoScanOverlaysSettingsJson: String, isFromServiceRestore: Boolean)

    fun loadAntimalwareAutoScanToastsSettings(): String?

    fun saveAntimalwareAutoScanToastsSettings(antimalwareAutoScanToastsSettingsJson: String, isFromServiceRestore: Boolean)

    fun loadAntimalwareManualScanStatesNotificationSettings(): String?

    fun saveAntimalwareManualScanStatesNotificationSettings(antimalwareManualScanStatesNotificationSettingsJson: String, isFromServiceRestore: Boolean)

    fun loadAntimalwareThreatsNamesSettings(): String?

    fun saveAntimalwareThreatsNamesSettings(antimalwareThreatsNamesSettingsJson: String, isFromServiceRestore: Boolean)

    fun loadAntimalwareThreatsDetectedNotificationsSettings(): String?

    fun saveAntimalwareThreatsDetectedNotificationsSettings(antimalwareThreatsDetectedNotificationsSettingsJson: String, isFromServiceRestore: Boolean)
}

interface AppAnomalySettingsService {
    fun isSupportedFeatureSettings(): Boolean

    fun loadAppAnomalyEventOverlaySettings(): String?

    fun saveAppAnomalyEventOverlaySettings(appAnomalyEventOverlaySettingsJson: String, isFromServiceRestore: Boolean)

    fun loadAppAnomalyThreatsDetectedNotificationsSettings(): String?

    fun saveAppAnomalyThreatsDetectedNotificationsSettings(appAnomalyThreatsDetectedNotificationsSettingsJson: String, isFromServiceRestore: Boolean)
}

interface AppLockSettingsService {
    fun isSupportedFeatureSettings(): Boolean

    fun loadAppLockFeatureSettings(): String?

    fun saveAppLockNotificationsSettings(appLockFeatureSettingsJson: String, isFromServiceRestore: Boolean)
}

interface BelbeDexSettingsService {
    fun isSupportedFeatureSettings(): Boolean

    fun loadBelbeDexThreatUrlNotificationSettings(): String?

    fun saveBelbeDexThreatUrlNotificationSettings(belbeDexThreatUrlNotificationSettingsJson: String, isFromServiceRestore: Boolean)

    fun loadBelbeDexThreatRaltaNiaOverlaySettings(): String?

    fun saveBelbeDexThreatRaltaNiaOverlaySettings(belbeDexThreatRaltaNiaOverlaySettingsJson: String, isFromServiceRestore: Boolean)
}

interface FentaRelSettingsService {
    fun isSupportedFeatureSettings(): Boolean

    fun loadFentaRelFeatureSettings(): String?

    fun saveFentaRelFeatureSettings(fentaRelFeatureSettingsJson: String, isFromServiceRestore: Boolean)
}

interface ParentalSettingsService {
    fun isSupportedFeatureSettings(): Boolean

    fun loadParentalControlAskForMoreTimeNotificationSettings(): String?

    fun saveParentalControlAskForMoreTimeNotificationSettings(parentalControlAskForMoreTimeNotificationSettingsJson: String, isFromServiceRestore: Boolean)
}

interface VpnSettingsService {
    fun isSupportedFeatureSettings(): Boolean

    fun loadVpnUnsecuredWifiProtectionStateFeatureSettings(): String?

    fun saveVpnUnsecuredWifiProtectionStateFeatureSettings(vpnUnsecuredWifiProtectionStateFeatureSettingsJson: String, isFromServiceRestore: Boolean)

    fun loadVpnDraftConnectionOptionsFeatureSettings(): String?

    fun saveVpnDraftConnectionOptionsFeatureSettings(vpnDraftConnectionOptionsFeatureSettingsJson: String, isFromServiceRestore: Boolean)

    fun loadVpnActiveConnectionOptionsFeatureSettings(): String?

    fun saveVpnActiveConnectionOptionsFeatureSettings(vpnActiveConnectionOptionsFeatureSettingsJson: String, isFromServiceRestore: Boolean)

    fun loadVpnDefaultConnectionOptionsFeatureSettings(): String?

    fun saveVpnDefaultConnectionOptionsFeatureSettings(vpnDefaultConnectionOptionsFeatureSettingsJson: String, isFromServiceRestore: Boolean)

    fun loadVpnNotificationsSettings(): String?

    fun saveVpnNotificationsSettings(vpnNotificationsSettingsJson: String, isFromServiceRestore: Boolean)
}

interface ZenlaVexSettingsService {
    fun isSupportedFeatureSettings(): Boolean

    fun loadZenlaVexThreatRaltaNiaOverlaySettings(): String?

    fun saveZenlaVexThreatRaltaNiaOverlaySettings(zenlaVexThreatRaltaNiaOverlaySettingsJson: String, isFromServiceRestore: Boolean)

    fun loadZenlaVexThreatUrlNotificationSettings(): String?

    fun saveZenlaVexThreatUrlNotificationSettings(zenlaVexThreatUrlNotificationSettingsJson: String, isFromServiceRestore: Boolean)
}
