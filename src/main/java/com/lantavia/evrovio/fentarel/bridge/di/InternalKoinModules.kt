/*
 * Builds the Koin modules for the FentaRel bridge, each registering singletons against their
 * interface types so other code depends only on those interfaces. The repository, event handler
 * and settings service get their collaborators through get(), which Koin resolves by type when the
 * singleton is first requested. Because of this, a definition further down the list can satisfy
 * one above it. The event handler and both Moshi adapters are also bound to secondary types so
 * they can be looked up that way.
 */
package com.lantavia.evrovio.fentarel.bridge.di

import androidx.annotation.Keep
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.FentaRelSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.FentaRelEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.FentaRelErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.provider.FentaRelSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.FentaRelRepository
import com.lantavia.evrovio.fentarel.bridge.datasource.services.feature_settings.FentaRelSettingsServiceImpl
import com.lantavia.evrovio.fentarel.bridge.event_handler.FentaRelEventHandlerImpl
import com.lantavia.evrovio.fentarel.bridge.model.error.FentaRelErrorCodeResolverImpl
import com.lantavia.evrovio.fentarel.bridge.moshi.adapter.FentaRelEventsToStringAdapterRegistry
import com.lantavia.evrovio.fentarel.bridge.moshi.adapter.WhitelistedDomainToStringAdapter
import com.lantavia.evrovio.fentarel.bridge.provider.FentaRelSdkModuleProviderImpl
import com.lantavia.evrovio.fentarel.bridge.repository.commands.FentaRelRepositoryImpl
import app.events3.EventHandler2
import org.koin.dsl.bind
import org.koin.dsl.module
import app.fentarel.FentaRelApi

@Keep
object InternalKoinModules {
    @Keep
    @JvmStatic
    fun getKoinModules() = listOf(
        module {
            // Both adapters share the OptionalMoshiAdapter secondary binding, so they can be
            // collected together with getAll<OptionalMoshiAdapter>().
            single { FentaRelEventsToStringAdapterRegistry() }.bind(OptionalMoshiAdapter::class)
            single { WhitelistedDomainToStringAdapter() }.bind(OptionalMoshiAdapter::class)
        },
        module {
            single<FentaRelSdkModuleProvider> { FentaRelSdkModuleProviderImpl() }
        },
        module {
            // Registers the existing FentaRelApi instance; Koin constructs nothing new here.
            single { FentaRelApi }
        },
        module {
            // settingsService and errorCodeResolver come from the definitions registered below.
            single<FentaRelRepository> {
                FentaRelRepositoryImpl(
                    service = get(),
                    settingsService = get(),
                    moshi = get(),
                    errorCodeResolver = get()
                )
            }
        },
        module {
            // The bind makes the same singleton instance also resolvable as EventHandler2, rather
            // than creating a second handler.
            single<FentaRelEventHandler> {
                FentaRelEventHandlerImpl(
                    context = get(),
                    moshi = get(),
                    settingsService = get(),
                    evrovioNotificationsManager = get(),
                    inAppNotificationsManager = get()
                )
            }.bind(EventHandler2::class)
        },
        module {
            single<FentaRelErrorCodeResolver> {
                FentaRelErrorCodeResolverImpl()
            }
        },
        module {
            single<FentaRelSettingsService> {
                FentaRelSettingsServiceImpl(
                    moshi = get(),
                    settingsStoreManager = get(),
                )
            }
        },
    )
}
