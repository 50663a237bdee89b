/*
 * Registers fake VPN bridge implementations into a Koin module supplied by the caller, declaring
 * six singletons when the object is invoked. The provider is built through a separate definition
 * object passed by name. The other five construct their fake inline on first lookup and are then
 * reused for the life of the Koin container.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.background_service.controller.FakeVpnDataFlowManagerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeVpnSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.event_handler.FakeVpnEventHandlerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeVpnErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeVpnFeatureRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.VpnDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.VpnSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.VpnEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.VpnErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.VpnSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.VpnFeatureRepository
import app.events3.EventHandler2
import org.koin.core.module.Module
import org.koin.dsl.bind

internal object VpnFakeSdkBridgeModule : Function1<Module, Unit> {
    override operator fun invoke(module: Module) {
        // VpnSdkModuleProviderDefinition is passed as the definition function, so Koin calls it
        // with the resolving scope and parameters when VpnSdkModuleProvider is first requested.
        module.single<VpnSdkModuleProvider>(definition = VpnSdkModuleProviderDefinition)
        module.single<VpnFeatureRepository> {
            FakeVpnFeatureRepositoryImpl()
        }
        // The extra EventHandler2 binding makes that type resolve to this same fake handler
        // instance.
        module.single<VpnEventHandler> {
            FakeVpnEventHandlerImpl()
        } bind EventHandler2::class
        module.single<VpnErrorCodeResolver> {
            FakeVpnErrorCodeResolverImpl()
        }
        module.single<VpnDataFlowManager> {
            FakeVpnDataFlowManagerImpl()
        }
        module.single<VpnSettingsService> {
            FakeVpnSettingsServiceImpl()
        }
    }
}
