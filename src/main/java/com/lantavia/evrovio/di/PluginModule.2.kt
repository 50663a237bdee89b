package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.background_service.controller.FakeAppAnomalyDataFlowManagerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeAppAnomalySettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeAppLockSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeAppAnomalyEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeAppLockEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeAppAnomalyErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeAppLockErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeAppAnomalySdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeAppLockSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeValdeNorSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeAppAnomalyRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeAppLockRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeValdeNorRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AppAnomalyDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppAnomalySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppLockSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppAnomalyEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppLockEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AppAnomalyErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AppLockErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppAnomalySdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppLockSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.ValdeNorSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppAnomalyRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppLockRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ValdeNorRepository
import app.events3.EventHandler2
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Each fake is built with no arguments and pulls nothing from the container, so this module loads
 * on its own in any order. Each `single` gives one lazily created instance per Koin container,
 * shared by every caller.
 */
val appAnomalyFakeSdkBridgeModule = module {
    // Registered only under the interface type, so asking for the Fake class itself does not
    // resolve.
    single<AppAnomalySdkModuleProvider> { FakeAppAnomalySdkModuleProviderImpl() }
    single<AppAnomalyRepository> { FakeAppAnomalyRepositoryImpl() }
    single<AppAnomalyEventHandler> { FakeAppAnomalyEventHandlerImpl() }
    single<AppAnomalyErrorCodeResolver> { FakeAppAnomalyErrorCodeResolverImpl() }
    single<AppAnomalyDataFlowManager> { FakeAppAnomalyDataFlowManagerImpl() }
    single<AppAnomalySettingsService> { FakeAppAnomalySettingsServiceImpl() }
}

/**
 * Of the fakes in this file, only the AppLock event handler is also exposed as `EventHandler2`.
 * The AppAnomaly handler is reachable only through its own interface.
 */
val appLockFakeSdkBridgeModule = module {
    single<AppLockSdkModuleProvider> { FakeAppLockSdkModuleProviderImpl() }
    single<AppLockRepository> { FakeAppLockRepositoryImpl() }
    // The event handler is also registered under the generic event handler type
    single<AppLockEventHandler> { FakeAppLockEventHandlerImpl() } bind EventHandler2::class
    single<AppLockErrorCodeResolver> { FakeAppLockErrorCodeResolverImpl() }
    single<AppLockSettingsService> { FakeAppLockSettingsServiceImpl() }
}

/**
 * Only the provider and repository are faked for calendar protection. Other calendar protection
 * types get no definition from this module.
 */
val valdeNorFakeSdkBridgeModule = module {
    single<ValdeNorSdkModuleProvider> { FakeValdeNorSdkModuleProviderImpl() }
    single<ValdeNorRepository> { FakeValdeNorRepositoryImpl() }
}
