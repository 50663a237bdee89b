/*
 * Registers the six BelbeDex bridge interfaces with Koin as singles. Each body forwards the
 * current scope and parameters to the matching factory object. A single is created on its first
 * request and then reused, so every consumer of one interface shares one instance.
 */
package com.lantavia.evrovio.di

import app.events3.EventHandler2
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.BelbeDexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.BelbeDexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.BelbeDexEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.BelbeDexErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.BelbeDexSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.BelbeDexRepository
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

val belbeDexFakeSdkBridgeModule: Module = module {
    single<BelbeDexDataFlowManager> {
        BelbeDexDataFlowManagerFactory.invoke(this, it)
    }
    single<BelbeDexSdkModuleProvider> {
        BelbeDexSdkModuleProviderFactory.invoke(this, it)
    }
    single<BelbeDexRepository> {
        BelbeDexRepositoryFactory.invoke(this, it)
    }
    // The bind call adds EventHandler2 as a second type for this same single. A get or getAll for
    // EventHandler2 therefore also reaches this handler instead of a separate copy.
    single<BelbeDexEventHandler> {
        BelbeDexEventHandlerFactory.invoke(this, it)
    }.bind(EventHandler2::class)
    single<BelbeDexErrorCodeResolver> {
        BelbeDexErrorCodeResolverFactory.invoke(this, it)
    }
    single<BelbeDexSettingsService> {
        BelbeDexSettingsServiceFactory.invoke(this, it)
    }
}
