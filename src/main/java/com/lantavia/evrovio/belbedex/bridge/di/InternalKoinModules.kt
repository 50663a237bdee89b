/*
 * Builds the Koin dependency graph for the BelbeDex bridge: each module declares one or more
 * singletons, and getKoinModules returns them as a list for the caller to load into a Koin
 * container. Definitions are only recipes until something resolves them, at which point each get()
 * pulls a constructor argument from whatever modules are loaded together.
 */
package com.lantavia.evrovio.belbedex.bridge.di

import androidx.annotation.Keep
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.BelbeDexDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.BelbeDexSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.BelbeDexEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.BelbeDexErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.provider.BelbeDexSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.BelbeDexRepository
import com.lantavia.evrovio.belbedex.bridge.background_service.controller.BelbeDexDataFlowManagerImpl
import com.lantavia.evrovio.belbedex.bridge.datasource.services.feature_settings.BelbeDexSettingsServiceImpl
import com.lantavia.evrovio.belbedex.bridge.event_handler.BelbeDexEventHandlerImpl
import com.lantavia.evrovio.belbedex.bridge.model.error.BelbeDexErrorCodeResolverImpl
import com.lantavia.evrovio.belbedex.bridge.moshi.adapter.BelbeDexEventsToStringAdapterRegistry
import com.lantavia.evrovio.belbedex.bridge.provider.BelbeDexSdkModuleProviderImpl
import com.lantavia.evrovio.belbedex.bridge.repository.commands.BelbeDexRepositoryImpl
import belbedex.BelbeDexCommandsService
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import app.events3.EventHandler2
import app.belbedex.storage.BelbeDexOfflineJsonFilesManager

@Keep
object InternalKoinModules {

    @Keep
    @JvmStatic
    fun getKoinModules(): List<Module> {
        val belbeDexMoshiAdaptersModule = module {
            // The bind makes the same single instance resolvable as OptionalMoshiAdapter as well
            // as by its own class.
            single {
                BelbeDexEventsToStringAdapterRegistry()
            } bind OptionalMoshiAdapter::class
        }

        val belbeDexOverwriteSdkModule = module {
            single<BelbeDexSdkModuleProvider> {
                BelbeDexSdkModuleProviderImpl()
            }
        }

        val belbeDexCommandsServiceModule = module {
            // No constructor call here: the existing BelbeDexCommandsService value is registered
            // as is, so Koin always hands out that same instance.
            single { BelbeDexCommandsService }
        }

        val belbeDexOverwriteCommandsRepositoryModule = module {
            single<BelbeDexRepository> {
                // Every get() is resolved by the constructor's parameter type, so each of those
                // types needs a definition in a loaded module or resolution fails.
                BelbeDexRepositoryImpl(
                    get(),
                    get(),
                    get(),
                    get()
                )
            }
        }

        val belbeDexOverwriteEventHandlersModule = module {
            single<BelbeDexEventHandler> {
                BelbeDexEventHandlerImpl(
                    get(),
                    get(),
                    get(),
                    get(),
                    get()
                )
            } bind EventHandler2::class
        }

        val belbeDexOverwriteEvroVioErrorModule = module {
            single<BelbeDexErrorCodeResolver> {
                BelbeDexErrorCodeResolverImpl()
            }
        }

        val belbeDexSdkBackgroundServiceModule = module {
            single {
                // Registered by its concrete type only, so it can be resolved only as
                // BelbeDexOfflineJsonFilesManager.
                BelbeDexOfflineJsonFilesManager(get())
            }

            single<BelbeDexDataFlowManager> {
                BelbeDexDataFlowManagerImpl(get(), get(), get(), get())
            }
        }

        val belbeDexOverwriteSettingsModule = module {
            single<BelbeDexSettingsService> {
                BelbeDexSettingsServiceImpl(
                    get(),
                    get()
                )
            }
        }

        return listOf(
            belbeDexMoshiAdaptersModule,
            belbeDexOverwriteSdkModule,
            belbeDexCommandsServiceModule,
            belbeDexOverwriteCommandsRepositoryModule,
            belbeDexOverwriteEventHandlersModule,
            belbeDexOverwriteEvroVioErrorModule,
            belbeDexSdkBackgroundServiceModule,
            belbeDexOverwriteSettingsModule
        )
    }
}
