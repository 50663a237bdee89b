/*
 * Builds the Koin dependency graph for the antimalware bridge, mapping each interface to its
 * implementation class and exposing the SDK's command singleton. getKoinModules returns a freshly
 * built list of modules on each call, and a caller loads them into Koin. Every definition is a
 * single, so each type gets one shared instance, created when it is first requested. Constructor
 * arguments are filled with get(), which Koin resolves by the expected parameter type at creation
 * time, so a dependency may be defined in any module of the list or in modules loaded elsewhere.
 */
package com.lantavia.evrovio.scan.bridge.di

import androidx.annotation.Keep
import antimalware.AntimalwareOfflineJsonFilesManager
import com.lantavia.evrovio.bridge.sdkmodules.background_service.controller.AntimalwareDataFlowManager
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntimalwareSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntimalwareEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AntimalwareErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.provider.AntimalwareSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AntimalwareRepository
import com.lantavia.evrovio.scan.bridge.background_service.controller.AntimalwareDataFlowManagerImpl
import com.lantavia.evrovio.scan.bridge.datasource.services.feature_settings.AntimalwareSettingsServiceImpl
import com.lantavia.evrovio.scan.bridge.event_handler.AntimalwareEventHandlerImpl
import com.lantavia.evrovio.scan.bridge.model.error.AntimalwareErrorCodeResolverImpl
import com.lantavia.evrovio.scan.bridge.moshi.adapter.AntimalwareEventsToStringAdapterRegistry
import com.lantavia.evrovio.scan.bridge.moshi.adapter.AntimalwareResponseToStringAdapterRegistry
import com.lantavia.evrovio.scan.bridge.moshi.adapter.AntimalwareResultInfoToStringAdapter
import com.lantavia.evrovio.scan.bridge.moshi.adapter.ScanResultToStringAdapterRegistry
import com.lantavia.evrovio.scan.bridge.provider.AntimalwareSdkModuleProviderImpl
import com.lantavia.evrovio.scan.bridge.repository.commands.AntimalwareRepositoryImpl
import antimalware.scan.AntimalwareCommands
import app.events3.EventHandler2
import scan.notifications.AntimalwareManualScanNotificationManager
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

@Keep
object InternalKoinModules {
    @Keep
    @JvmStatic
    fun getKoinModules(): List<Module> {
        return listOf(
            module {
                // Each adapter is registered under its own class and, through bind, also under
                // OptionalMoshiAdapter, so all four can be collected together by a lookup of that
                // shared type.
                single { AntimalwareEventsToStringAdapterRegistry() } bind OptionalMoshiAdapter::class
                single { AntimalwareResponseToStringAdapterRegistry() } bind OptionalMoshiAdapter::class
                single { ScanResultToStringAdapterRegistry() } bind OptionalMoshiAdapter::class
                single { AntimalwareResultInfoToStringAdapter() } bind OptionalMoshiAdapter::class
            },
            module {
                single<AntimalwareSdkModuleProvider> { AntimalwareSdkModuleProviderImpl() }
            },
            module {
                // The command object comes from the SDK's own instance property; Koin only holds
                // on to whatever that property returns on first resolution.
                single { AntimalwareCommands.instance }
            },
            module {
                single<AntimalwareRepository> {
                    AntimalwareRepositoryImpl(
                        get(),
                        get()
                    )
                }
            },
            module {
                // bind makes the same handler instance answer requests for EventHandler2 as well
                // as for AntimalwareEventHandler.
                single<AntimalwareEventHandler> {
                    AntimalwareEventHandlerImpl(
                        get(),
                        get()
                    )
                } bind EventHandler2::class
            },
            module {
                single<AntimalwareErrorCodeResolver> { AntimalwareErrorCodeResolverImpl() }
            },
            module {
                // With no type argument, this single is registered under
                // AntimalwareOfflineJsonFilesManager itself, so consumers must ask for the
                // concrete class.
                single {
                    AntimalwareOfflineJsonFilesManager(
                        get()
                    )
                }

                // All six constructor arguments are resolved from the graph; if any of their types
                // has no definition, Koin fails when this manager is first requested, not when the
                // modules are loaded.
                single<AntimalwareDataFlowManager> {
                    AntimalwareDataFlowManagerImpl(
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get()
                    )
                }

                single {
                    AntimalwareManualScanNotificationManager(
                        get(),
                        get(),
                        get(),
                        get(),
                        get(),
                        get()
                    )
                }
            },
            module {
                single<AntimalwareSettingsService> {
                    AntimalwareSettingsServiceImpl(
                        get(),
                        get()
                    )
                }
            }
        )
    }
}
