package com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings

import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.*

// Stand for a feature that is not part of this build: no settings to keep.

class FakeAccountPrivacySettingsServiceImpl : AccountPrivacySettingsService {
    override fun isSupportedFeatureSettings(): Boolean = false
    override fun loadAccountPrivacyScanCompletedNotificationSettings(): String? = null
    override fun saveAccountPrivacyScanCompletedNotificationSettings(accountPrivacyScanCompletedNotificationSettingsJson: String, isFromServiceRestore: Boolean) {}
}

class FakeAntiTheftSettingsServiceImpl : AntiTheftSettingsService {
    override fun isSupportedFeatureSettings(): Boolean = false
    override fun loadAntiTheftFeatureSettings(): String? = null
    override fun saveAntiTheftFeatureSettings(antiTheftFeatureSettingsJson: String, isFromServiceRestore: Boolean) {}
}

class FakeAntimalwareSettingsServiceImpl : AntimalwareSettingsService {
    override fun isSupportedFeatureSettings(): Boolean = false
    override fun loadAntimalwareAutoScanOverlaysSettings(): String? = null
    override fun saveAntimalwareAutoScanOverlaysSettings(antimalwareAutoScanOverlaysSettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadAntimalwareAutoScanToastsSettings(): String? = null
    override fun saveAntimalwareAutoScanToastsSettings(antimalwareAutoScanToastsSettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadAntimalwareManualScanStatesNotificationSettings(): String? = null
    override fun saveAntimalwareManualScanStatesNotificationSettings(antimalwareManualScanStatesNotificationSettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadAntimalwareThreatsNamesSettings(): String? = null
    override fun saveAntimalwareThreatsNamesSettings(antimalwareThreatsNamesSettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadAntimalwareThreatsDetectedNotificationsSettings(): String? = null
    override fun saveAntimalwareThreatsDetectedNotificationsSettings(antimalwareThreatsDetectedNotificationsSettingsJson: String, isFromServiceRestore: Boolean) {}
}

class FakeAppAnomalySettingsServiceImpl : AppAnomalySettingsService {
    override fun isSupportedFeatureSettings(): Boolean = false
    override fun loadAppAnomalyEventOverlaySettings(): String? = null
    override fun saveAppAnomalyEventOverlaySettings(appAnomalyEventOverlaySettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadAppAnomalyThreatsDetectedNotificationsSettings(): String? = null
    override fun saveAppAnomalyThreatsDetectedNotificationsSettings(appAnomalyThreatsDetectedNotificationsSettingsJson: String, isFromServiceRestore: Boolean) {}
}

class FakeAppLockSettingsServiceImpl : AppLockSettingsService {
    override fun isSupportedFeatureSettings(): Boolean = false
    override fun loadAppLockFeatureSettings(): String? = null
    override fun saveAppLockNotificationsSettings(appLockFeatureSettingsJson: String, isFromServiceRestore: Boolean) {}
}

class FakeBelbeDexSettingsServiceImpl : BelbeDexSettingsService {
    override fun isSupportedFeatureSettings(): Boolean = false
    override fun loadBelbeDexThreatUrlNotificationSettings(): String? = null
    override fun saveBelbeDexThreatUrlNotificationSettings(belbeDexThreatUrlNotificationSettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadBelbeDexThreatRaltaNiaOverlaySettings(): String? = null
    override fun saveBelbeDexThreatRaltaNiaOverlaySettings(belbeDexThreatRaltaNiaOverlaySettingsJson: String, isFromServiceRestore: Boolean) {}
}

class FakeFentaRelSettingsServiceImpl : FentaRelSettingsService {
    override fun isSupportedFeatureSettings(): Boolean = false
    override fun loadFentaRelFeatureSettings(): String? = null
    override fun saveFentaRelFeatureSettings(fentaRelFeatureSettingsJson: String, isFromServiceRestore: Boolean) {}
}

class FakeParentalSettingsServiceImpl : ParentalSettingsService {
    override fun isSupportedFeatureSettings(): Boolean = false
    override fun loadParentalControlAskForMoreTimeNotificationSettings(): String? = null
    override fun saveParentalControlAskForMoreTimeNotificationSettings(parentalControlAskForMoreTimeNotificationSettingsJson: String, isFromServiceRestore: Boolean) {}
}

class FakeVpnSettingsServiceImpl : VpnSettingsService {
    override fun isSupportedFeatureSettings(): Boolean = false
    override fun loadVpnUnsecuredWifiProtectionStateFeatureSettings(): String? = null
    override fun saveVpnUnsecuredWifiProtectionStateFeatureSettings(vpnUnsecuredWifiProtectionStateFeatureSettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadVpnDraftConnectionOptionsFeatureSettings(): String? = null
    override fun saveVpnDraftConnectionOptionsFeatureSettings(vpnDraftConnectionOptionsFeatureSettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadVpnActiveConnectionOptionsFeatureSettings(): String? = null
    override fun saveVpnActiveConnectionOptionsFeatureSettings(vpnActiveConnectionOptionsFeatureSettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadVpnDefaultConnectionOptionsFeatureSettings(): String? = null
    override fun saveVpnDefaultConnectionOptionsFeatureSettings(vpnDefaultConnectionOptionsFeatureSettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadVpnNotificationsSettings(): String? = null
    override fun saveVpnNotificationsSettings(vpnNotificationsSettingsJson: String, isFromServiceRestore: Boolean) {}
}

class FakeZenlaVexSettingsServiceImpl : ZenlaVexSettingsService {
    override fun isSupportedFeatureSettings(): Boolean = false
    override fun loadZenlaVexThreatRaltaNiaOverlaySettings(): String? = null
    override fun saveZenlaVexThreatRaltaNiaOverlaySettings(zenlaVexThreatRaltaNiaOverlaySettingsJson: String, isFromServiceRestore: Boolean) {}
    override fun loadZenlaVexThreatUrlNotificationSettings(): String? = null
    override fun saveZenlaVexThreatUrlNotificationSettings(zenlaVexThreatUrlNotificationSettingsJson: String, isFromServiceRestore: Boolean) {}
}
