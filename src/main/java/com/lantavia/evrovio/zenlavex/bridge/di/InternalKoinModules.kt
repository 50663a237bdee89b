/*
 * Assembles the Koin dependency-injection modules that tie SDK-facing interfaces to their
 * implementation classes, each registered as a singleton. Every get() inside a definition is
 * resolved by parameter type from the whole Koin graph when that singleton is first requested, not
 * when the module is built. So a dependency may come from any loaded module, and a missing one
 * fails only at first lookup. Callers pass the returned list to Koin when starting or loading
 * modules.
 */
package com.lantavia.evrovio.zenlavex.bridge.di

import android.content.Context
import androidx.annotation.Keep
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.ZenlaVexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ZenlaVexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.ZenlaVexEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ZenlaVexErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.provider.ZenlaVexSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ZenlaVexRepository
import com.lantavia.evrovio.zenlavex.bridge.background_service.controller.ZenlaVexDataFlowManagerImpl
import com.lantavia.evrovio.zenlavex.bridge.datasource.services.feature_settings.ZenlaVexSettingsServiceImpl
import com.lantavia.evrovio.zenlavex.bridge.event_handler.ZenlaVexEventHandlerImpl
import com.lantavia.evrovio.zenlavex.bridge.model.error.ZenlaVexErrorCodeResolverImpl
import com.lantavia.evrovio.zenlavex.bridge.moshi.adapter.ZenlaVexEventsToStringAdapterRegistry
import com.lantavia.evrovio.zenlavex.bridge.provider.ZenlaVexSdkModuleProviderImpl
import com.lantavia.evrovio.zenlavex.bridge.repository.commands.ZenlaVexRepositoryImpl
import services.ScamAlertCommandsService
import app.events3.EventHandler2
import zenlavex.offline.OfflineJsonFilesManager
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import overlays.EvrovioOverlaysManager

@Keep
object InternalKoinModules {
    @Keep
    @JvmStatic
    fun getKoinModules(): List<Module> {
        val zenlaVexMoshiAdaptersModule = module {
            // The bind makes a lookup of OptionalMoshiAdapter return this same registry instance.
            single { ZenlaVexEventsToStringAdapterRegistry() } bind OptionalMoshiAdapter::class
        }
        val zenlaVexOverwriteSdkModule = module {
            single<ZenlaVexSdkModuleProvider> { ZenlaVexSdkModuleProviderImpl() }
        }
        val zenlaVexCommandsServiceModule = module {
            // The ScamAlertCommandsService value is registered as it is, with no constructor call.
            single { ScamAlertCommandsService }
        }
        val zenlaVexOverwriteCommandsRepositoryModule = module {
            single<ZenlaVexRepository> { ZenlaVexRepositoryImpl(get(), get(), get(), get(), get()) }
        }
        val zenlaVexOverwriteEventHandlersModule = module {
            single<ZenlaVexEventHandler> {
                // The overlays manager is built here from the graph's Context rather than looked
                // up, so only this handler holds it; the bind makes EventHandler2 lookups return
                // the same handler.
                ZenlaVexEventHandlerImpl(get(), get(), get(), get(), get(), EvrovioOverlaysManager(get<Context>()))
            } bind EventHandler2::class
        }
        val zenlaVexOverwriteEvroVioErrorModule = module {
            single<ZenlaVexErrorCodeResolver> { ZenlaVexErrorCodeResolverImpl() }
        }
        val zenlaVexSdkBackgroundServiceModule = module {
            single { OfflineJsonFilesManager(get()) }
            single<ZenlaVexDataFlowManager> { ZenlaVexDataFlowManagerImpl(get(), get(), get(), get()) }
        }
        val zenlaVexOverwriteSettingsModule = module {
            single<ZenlaVexSettingsService> { ZenlaVexSettingsServiceImpl(get(), get()) }
        }
        // Each call builds new Module objects.
        return listOf(
            zenlaVexMoshiAdaptersModule,
            zenlaVexOverwriteSdkModule,
            zenlaVexCommandsServiceModule,
            zenlaVexOverwriteCommandsRepositoryModule,
            zenlaVexOverwriteEventHandlersModule,
            zenlaVexOverwriteEvroVioErrorModule,
            zenlaVexSdkBackgroundServiceModule,
            zenlaVexOverwriteSettingsModule,
        )
    }
}
