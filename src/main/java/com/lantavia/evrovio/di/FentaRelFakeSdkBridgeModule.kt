/*
 * Registers fake implementations of the FentaRel bridge interfaces into a Koin module supplied by
 * the caller. Invoking the object adds five singleton definitions. Each is created lazily on first
 * lookup and then reused for the life of the Koin container.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeFentaRelSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeFentaRelEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeFentaRelErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeFentaRelSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeFentaRelRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.FentaRelSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.FentaRelEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.FentaRelErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.FentaRelSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.FentaRelRepository
import app.events3.EventHandler2
import org.koin.core.module.Module
import org.koin.dsl.bind

/**
 * Implementing Function1 of Module lets the object be invoked directly on a module under
 * construction, for example inside a Koin module block.
 */
internal object FentaRelFakeSdkBridgeModule : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        module.single<FentaRelSdkModuleProvider> {
            FakeFentaRelSdkModuleProviderImpl()
        }
        module.single<FentaRelRepository> {
            FakeFentaRelRepositoryImpl()
        }
        // This singleton is also bound to EventHandler2, so a lookup by either type returns the
        // same fake handler instance.
        module.single<FentaRelEventHandler> {
            FakeFentaRelEventHandlerImpl()
        } bind EventHandler2::class
        module.single<FentaRelErrorCodeResolver> {
            FakeFentaRelErrorCodeResolverImpl()
        }
        module.single<FentaRelSettingsService> {
            FakeFentaRelSettingsServiceImpl()
        }
    }
}
