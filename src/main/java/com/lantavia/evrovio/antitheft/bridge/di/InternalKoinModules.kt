/*
 * Builds the anti-theft bridge's dependency-injection setup as a list of Koin modules, each
 * holding one singleton definition. Callers load the returned list into a Koin application, and
 * each single is created lazily on first request. Arguments fetched with get() can come from any
 * loaded module, so the order of entries here does not matter. Context, Moshi and SettingsStore
 * are not defined here and must come from other loaded modules.
 */
package com.lantavia.evrovio.antitheft.bridge.di

import android.content.Context
import androidx.annotation.Keep
import antitheft.AntitheftCommands
import com.lantavia.evrovio.antitheft.bridge.event_handler.AntiTheftEventHandlerImpl
import com.lantavia.evrovio.antitheft.bridge.datasource.services.feature_settings.AntiTheftSettingsServiceImpl
import com.lantavia.evrovio.antitheft.bridge.model.error.AntiTheftErrorCodeResolverImpl
import com.lantavia.evrovio.antitheft.bridge.moshi.adapter.AntiTheftEventsToStringAdapterRegistry
import com.lantavia.evrovio.antitheft.bridge.provider.AntiTheftSdkModuleProviderImpl
import com.lantavia.evrovio.antitheft.bridge.repository.commands.AntiTheftRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AntiTheftSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AntiTheftEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AntiTheftErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.provider.AntiTheftSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AntiTheftRepository
import app.events3.EventHandler2
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import app.offline.events.SettingsStore
import overlays.EvrovioOverlaysManager

@Keep
object InternalKoinModules {

    @Keep
    @JvmStatic
    fun getKoinModules(): List<Module> =
        listOf(
            module {
                // The registry is also registered under OptionalMoshiAdapter, so a lookup by
                // either type returns the same instance.
                single {
                    AntiTheftEventsToStringAdapterRegistry()
                } bind OptionalMoshiAdapter::class
            },
            module {
                single<AntiTheftSdkModuleProvider> {
                    AntiTheftSdkModuleProviderImpl()
                }
            },
            module {
                // Registers the AntitheftCommands object itself, so get<AntitheftCommands>() hands
                // out that one object.
                single {
                    AntitheftCommands
                }
            },
            module {
                // Koin resolves the two untyped get() calls from the constructor's parameter
                // types; if no definition matches, it throws when the repository is first
                // requested.
                single<AntiTheftRepository> {
                    AntiTheftRepositoryImpl(
                        get<AntitheftCommands>(),
                        get<AntiTheftSettingsService>(),
                        get(),
                        get()
                    )
                }
            },
            module {
                // Also bound as EventHandler2, so lookups by that type receive this same
                // singleton.
                single<AntiTheftEventHandler> {
                    AntiTheftEventHandlerImpl(
                        context = get<Context>(),
                        get(),
                        get(),
                        get(),
                        get()
                    )
                } bind EventHandler2::class
            },
            module {
                single {
                    EvrovioOverlaysManager(get<Context>())
                }
            },
            module {
                single<AntiTheftErrorCodeResolver> {
                    AntiTheftErrorCodeResolverImpl()
                }
            },
            module {
                // Koin infers the Moshi instance from the type of the moshi parameter.
                single<AntiTheftSettingsService> {
                    AntiTheftSettingsServiceImpl(
                        moshi = get(),
                        settingsStoreManager = get<SettingsStore>()
                    )
                }
            },
        )
}
