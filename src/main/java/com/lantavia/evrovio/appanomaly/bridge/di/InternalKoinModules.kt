/*
 * Builds the Koin dependency graph for the app-anomaly bridge. getKoinModules returns eight
 * modules, and each module registers one or two singletons. Most of them bind an interface from
 * the sdkmodules package to an implementation. Each get() argument is resolved by its constructor
 * parameter type from any loaded module, so list order does not affect resolution.
 */
package com.lantavia.evrovio.appanomaly.bridge.di

import androidx.annotation.Keep
import app.anomaly.AppAnomalyManager
import app.anomaly.storage.AppAnomalyOfflineJsonFilesManager
import app.events3.EventHandler2
import com.lantavia.evrovio.appanomaly.bridge.background_service.controller.AppAnomalyDataFlowManagerImpl
import com.lantavia.evrovio.appanomaly.bridge.datasource.services.feature_settings.AppAnomalySettingsServiceImpl
import com.lantavia.evrovio.appanomaly.bridge.event_handler.AppAnomalyEventHandlerImpl
import com.lantavia.evrovio.appanomaly.bridge.model.error.AppAnomalyErrorCodeResolverImpl
import com.lantavia.evrovio.appanomaly.bridge.moshi.adapter.AppAnomalyEventsToStringAdapterRegistry
import com.lantavia.evrovio.appanomaly.bridge.moshi.adapter.AppAnomalyToStringAdapter
import com.lantavia.evrovio.appanomaly.bridge.provider.AppAnomalySdkModuleProviderImpl
import com.lantavia.evrovio.appanomaly.bridge.repository.commands.AppAnomalyRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AppAnomalyDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppAnomalySettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppAnomalyEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AppAnomalyErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppAnomalySdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppAnomalyRepository
import org.koin.dsl.bind
import overlays.EvrovioOverlaysManager
import org.koin.dsl.module

@Keep
object InternalKoinModules {

    @Keep
    @JvmStatic
    fun getKoinModules() = listOf(
        moshi(),
        sdkModuleProvider(),
        commandsService(),
        appAnomalyRepository(),
        eventHandler(),
        errorCodeResolver(),
        dataFlowManager(),
        settingsService()
    )

    private fun moshi() =
        module {
            // Both adapters are also registered as OptionalMoshiAdapter, so
            // getAll<OptionalMoshiAdapter>() returns the two of them.
            single { AppAnomalyEventsToStringAdapterRegistry() } bind OptionalMoshiAdapter::class
            single { AppAnomalyToStringAdapter() } bind OptionalMoshiAdapter::class
        }

    private fun sdkModuleProvider() =
        module {
            single<AppAnomalySdkModuleProvider> { AppAnomalySdkModuleProviderImpl() }
        }

    private fun commandsService() =
        module {
            // Registers the existing AppAnomalyManager instance itself without calling a
            // constructor, so the get() calls in other definitions can receive it.
            single { AppAnomalyManager }
        }

    private fun appAnomalyRepository() =
        module {
            // The four get() calls are matched to the constructor's parameter types. If any of
            // those types has no definition, creation fails the first time the repository is
            // requested.
            single<AppAnomalyRepository> { AppAnomalyRepositoryImpl(get(), get(), get(), get()) }
        }

    private fun eventHandler() =
        module {
            // The same singleton also resolves as EventHandler2.
            // The overlays the handler shows (its dialogs over other apps).
            single { EvrovioOverlaysManager(get()) }
            // This definition takes seven injected dependencies, and the overlays manager defined
            // above is one of them.
            single<AppAnomalyEventHandler> { AppAnomalyEventHandlerImpl(get(), get(), get(), get(), get(), get(), get()) } bind EventHandler2::class
        }

    private fun errorCodeResolver() =
        module {
            single<AppAnomalyErrorCodeResolver> { AppAnomalyErrorCodeResolverImpl() }
        }

    private fun dataFlowManager() =
        module {
            single<AppAnomalyDataFlowManager> { AppAnomalyDataFlowManagerImpl(get(), get(), get(), get()) }
            // The offline JSON files manager is defined here, next to the data flow manager that
            // may depend on it.
            single { AppAnomalyOfflineJsonFilesManager(get()) }
        }

    private fun settingsService() =
        module {
            // Registers the settings service with two injected dependencies.
            single<AppAnomalySettingsService> { AppAnomalySettingsServiceImpl(get(), get()) }
        }
}
