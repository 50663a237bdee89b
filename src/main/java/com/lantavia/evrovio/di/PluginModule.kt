package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.background_service.controller.FakeAntimalwareDataFlowManagerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeAntimalwareSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeAntiTheftSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeAntiTheftEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeAntimalwareEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeAntiTheftErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeAntimalwareErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeAntiTheftSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeAntimalwareSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeAppAnomalySdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeAntiTheftRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeAntimalwareRepositoryImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeAppAnomalyRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AntimalwareDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntimalwareSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntiTheftSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntimalwareEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntiTheftEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AntimalwareErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AntiTheftErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.AntimalwareSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.AntiTheftSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppAnomalySdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AntimalwareRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AntiTheftRepository
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppAnomalyRepository
import app.events3.EventHandler2
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Each definition is a single held by the Koin container and keyed by its interface, so callers
 * resolve the interface and never see the fake class. None of these fakes calls get(), so the
 * three modules need nothing from each other and can be loaded in any order.
 */
val antiTheftFakeSdkBridgeModule = module {

    single<AntiTheftSdkModuleProvider> {
        FakeAntiTheftSdkModuleProviderImpl()
    }
    single<AntiTheftRepository> {
        FakeAntiTheftRepositoryImpl()
    }
    // bind registers this same instance under EventHandler2 too, so lookups by either type share
    // one handler object.
    single<AntiTheftEventHandler> {
        FakeAntiTheftEventHandlerImpl()
    } bind EventHandler2::class
    single<AntiTheftErrorCodeResolver> {
        FakeAntiTheftErrorCodeResolverImpl()
    }
    single<AntiTheftSettingsService> {
        FakeAntiTheftSettingsServiceImpl()
    }
}

val antimalwareFakeSdkBridgeModule = module {

    single<AntimalwareSdkModuleProvider> {
        FakeAntimalwareSdkModuleProviderImpl()
    }
    single<AntimalwareRepository> {
        FakeAntimalwareRepositoryImpl()
    }
    // Like the anti-theft handler, this is also bound to EventHandler2, so loading both modules
    // puts two EventHandler2 definitions in the container.
    single<AntimalwareEventHandler> {
        FakeAntimalwareEventHandlerImpl()
    } bind EventHandler2::class
    single<AntimalwareErrorCodeResolver> {
        FakeAntimalwareErrorCodeResolverImpl()
    }
    single<AntimalwareDataFlowManager> {
        FakeAntimalwareDataFlowManagerImpl()
    }
    single<AntimalwareSettingsService> {
        FakeAntimalwareSettingsServiceImpl()
    }
}

/**
 * No event handler is declared here, so this module adds nothing under EventHandler2.
 */
val appAnomalyFakeSdkBridgeModule = module {

    single<AppAnomalySdkModuleProvider> {
        FakeAppAnomalySdkModuleProviderImpl()
    }
    single<AppAnomalyRepository> {
        FakeAppAnomalyRepositoryImpl()
    }
}
