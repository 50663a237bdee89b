package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AccountPrivacySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntiTheftSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntimalwareSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppAnomalySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppLockSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.BelbeDexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ParentalSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ZenlaVexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.VpnSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.FentaRelSettingsService
import app.evrovio.ScopeOwner
import app.launcher.AppLauncher
import app.launcher.BackgroundServiceOfflineStartManagerImpl
import app.offline.events.SettingsStore
import app.evrovio.plugin.ActivityMethodHandler
import app.evrovio.plugin.LegacyMethodHandler

/**
 * Every call builds a new BackgroundServiceOfflineStartManagerImpl, and callers see it only as
 * AppLauncher; the second argument is unused. Arguments are named, so their order need not follow
 * the constructor. Each dependency is requested by class with null for both extra arguments.
 * methodHandler gets ActivityMethodHandler, while LegacyMethodHandler has its own parameter. The
 * ten settings services include anti-theft, app lock, parental, web protection and account
 * privacy, which have no data-flow manager in DataFlowRouterProvider.
 */
internal val AppLauncherProvider: (py.a_2, my.a_2) -> AppLauncher = { s: py.a_2, _: my.a_2 ->
    BackgroundServiceOfflineStartManagerImpl(
        methodHandler = s.e(ActivityMethodHandler::class, null, null),
        settingsStore = s.e(SettingsStore::class, null, null),
        scopeOwner = s.e(ScopeOwner::class, null, null),
        accountPrivacySettingsService = s.e(AccountPrivacySettingsService::class, null, null),
        antimalwareSettingsService = s.e(AntimalwareSettingsService::class, null, null),
        appAnomalySettingsService = s.e(AppAnomalySettingsService::class, null, null),
        vpnSettingsService = s.e(VpnSettingsService::class, null, null),
        zenlaVexSettingsService = s.e(ZenlaVexSettingsService::class, null, null),
        belbeDexSettingsService = s.e(BelbeDexSettingsService::class, null, null),
        fentaRelSettingsService = s.e(FentaRelSettingsService::class, null, null),
        antiTheftSettingsService = s.e(AntiTheftSettingsService::class, null, null),
        appLockSettingsService = s.e(AppLockSettingsService::class, null, null),
        parentalSettingsService = s.e(ParentalSettingsService::class, null, null),
        legacyMethodHandler = s.e(LegacyMethodHandler::class, null, null)
    ) as AppLauncher
}
