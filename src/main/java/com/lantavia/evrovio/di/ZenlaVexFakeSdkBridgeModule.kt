/*
 * Binds Fake…Impl classes to six ZenlaVex bridge interfaces as Koin singletons, and also exposes
 * the event handler as EventHandler2. Consumers resolving any of these interfaces get one shared
 * instance per Koin application, built lazily on first lookup. None of the fakes calls get(), so
 * no other definitions are needed.
 */
package com.lantavia.evrovio.di

import app.events3.EventHandler2
import com.lantavia.evrovio.bridge.fake_sdkmodules.background_service.controller.FakeZenlaVexDataFlowManagerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeZenlaVexSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeZenlaVexEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeZenlaVexErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeZenlaVexSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeZenlaVexRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.ZenlaVexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ZenlaVexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.ZenlaVexEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ZenlaVexErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.ZenlaVexSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ZenlaVexRepository
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Declared as Module so it can be loaded alongside other modules; if another loaded module
 * declares the same interface types, the outcome depends on the container's override setting.
 */
internal val zenlaVexFakeSdkBridgeModule: Module = module {
    single<ZenlaVexSdkModuleProvider> { FakeZenlaVexSdkModuleProviderImpl() }
    single<ZenlaVexRepository> { FakeZenlaVexRepositoryImpl() }
    // bind also exposes this same instance as EventHandler2, so lookups by EventHandler2 receive
    // this fake instead of failing to resolve.
    single<ZenlaVexEventHandler> { FakeZenlaVexEventHandlerImpl() } bind EventHandler2::class
    single<ZenlaVexErrorCodeResolver> { FakeZenlaVexErrorCodeResolverImpl() }
    // Because every binding here is a single, any state a fake holds lasts as long as the Koin
    // application.
    single<ZenlaVexDataFlowManager> { FakeZenlaVexDataFlowManagerImpl() }
    single<ZenlaVexSettingsService> { FakeZenlaVexSettingsServiceImpl() }
}
