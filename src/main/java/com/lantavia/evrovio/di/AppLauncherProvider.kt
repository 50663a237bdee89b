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
internal val AppLauncherProvider: (Scope, ParametersHolder) -> AppLauncher = { scope: Scope, _: ParametersHolder ->
    BackgroundServiceOfflineStartManagerImpl(
        evrovioCommonRepository = scope.get(ActivityMethodHandler::class, null, null),
        settingsStoreManager = scope.get(SettingsStore::class, null, null),
        serviceCoroutineScope = scope.get(ScopeOwner::class, null, null),
        accountPrivacySettingsService = scope.get(AccountPrivacySettingsService::class, null, null),
        antimalwareSettingsService = scope.get(AntimalwareSettingsService::class, null, null),
        appAnomalySettingsService = scope.get(AppAnomalySettingsService::class, null, null),
        vpnSettingsService = scope.get(VpnSettingsService::class, null, null),
        zenlaVexSettingsService = scope.get(ZenlaVexSettingsService::class, null, null),
        belbeDexSettingsService = scope.get(BelbeDexSettingsService::class, null, null),
        fentaRelSettingsService = scope.get(FentaRelSettingsService::class, null, null),
        antiTheftSettingsService = scope.get(AntiTheftSettingsService::class, null, null),
        appLockSettingsService = scope.get(AppLockSettingsService::class, null, null),
        parentalSettingsService = scope.get(ParentalSettingsService::class, null, null),
        karmaRepository = scope.get(LegacyMethodHandler::class, null, null)
    )
}
