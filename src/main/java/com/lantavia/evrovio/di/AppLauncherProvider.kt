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
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

/**
 * Every call builds a new BackgroundServiceOfflineStartManagerImpl, and callers see it only as
 * AppLauncher; the second argument is unused. Arguments are named, so their order need not follow
 * the constructor. Each dependency is requested by class with null for both extra arguments.
 * evrovioCommonRepository gets ActivityMethodHandler, and karmaRepository LegacyMethodHandler. The
 * ten settings services include anti-theft, app lock, parental, web protection and account
 * privacy, which have no data-flow manager in DataFlowRouterProvider.
 */
internal val AppLauncherProvider: (Scope, ParametersHolder) -> AppLauncher = { s: Scope, _: ParametersHolder ->
    BackgroundServiceOfflineStartManagerImpl(
        evrovioCommonRepository = s.get(ActivityMethodHandler::class, null, null),
        settingsStoreManager = s.get(SettingsStore::class, null, null),
        serviceCoroutineScope = s.get(ScopeOwner::class, null, null),
        accountPrivacySettingsService = s.get(AccountPrivacySettingsService::class, null, null),
        antimalwareSettingsService = s.get(AntimalwareSettingsService::class, null, null),
        appAnomalySettingsService = s.get(AppAnomalySettingsService::class, null, null),
        vpnSettingsService = s.get(VpnSettingsService::class, null, null),
        zenlaVexSettingsService = s.get(ZenlaVexSettingsService::class, null, null),
        belbeDexSettingsService = s.get(BelbeDexSettingsService::class, null, null),
        fentaRelSettingsService = s.get(FentaRelSettingsService::class, null, null),
        antiTheftSettingsService = s.get(AntiTheftSettingsService::class, null, null),
        appLockSettingsService = s.get(AppLockSettingsService::class, null, null),
        parentalSettingsService = s.get(ParentalSettingsService::class, null, null),
        karmaRepository = s.get(LegacyMethodHandler::class, null, null)
    )
}
