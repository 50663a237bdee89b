/*
 * Supplies the Koin definitions for the app lock bridge as a list of small modules, each
 * registering one singleton under its interface type. Each get call inside a definition resolves
 * its dependency when that definition is first created, so the order of modules in the list does
 * not matter as long as all of them are loaded together. The repository and the event handler both
 * draw on the settings service and the EventBroadcaster. Context, EventBroadcaster, SettingsStore
 * and the two notification managers are not declared here, so they must come from other loaded
 * modules.
 */
package com.lantavia.evrovio.applock.bridge.di

import android.content.Context
import androidx.annotation.Keep
import app.lock.AppLockManager as AppLockCommandsService
import com.squareup.moshi.Moshi as EventBroadcaster
import app.events3.EventHandler2
import notifications.EvrovioNotificationsManager
import inapp.InAppNotificationsManager
import app.offline.events.SettingsStore
import com.lantavia.evrovio.applock.bridge.datasource.services.feature_settings.AppLockSettingsServiceImpl
import com.lantavia.evrovio.applock.bridge.event_handler.AppLockEventHandlerImpl
import com.lantavia.evrovio.applock.bridge.model.error.AppLockErrorCodeResolverImpl
import com.lantavia.evrovio.applock.bridge.moshi.adapter.AppLockEventsToStringAdapterRegistry
import com.lantavia.evrovio.applock.bridge.provider.AppLockSdkModuleProviderImpl
import com.lantavia.evrovio.applock.bridge.repository.commands.AppLockRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.AppLockSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.event_handler.AppLockEventHandler
import com.lantavia.evrovio.bridge.sdkmodules.model.error.AppLockErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppLockSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.AppLockRepository
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

@Keep
object InternalKoinModules {

    @Keep
    @JvmStatic
    fun getKoinModules(): List<Module> =
        listOf(

            // Moshi adapters module

            module {
                // The bind also registers this same instance under OptionalMoshiAdapter, so code
                // asking Koin for that type, or for all its bindings, receives this registry.
                single<AppLockEventsToStringAdapterRegistry> {
                    AppLockEventsToStringAdapterRegistry()
                } bind (OptionalMoshiAdapter::class)
            },


            // App lock SDK module

            module {
                single<AppLockSdkModuleProvider> {
                    AppLockSdkModuleProviderImpl()
                }
            },


            // commands service

            module {
                // The definition returns the existing AppLockCommandsService object instead of
                // constructing one, so Koin hands out that single shared instance.
                single<AppLockCommandsService> {
                    AppLockCommandsService
                }
            },


            // app lock repository

            module {
                // Its four dependencies are resolved when the repository is first requested; if
                // any of them has no definition in the loaded modules, Koin throws at that point.
                single<AppLockRepository> {
                    AppLockRepositoryImpl(
                        get<AppLockCommandsService>(),
                        get<AppLockSettingsService>(),
                        get<EventBroadcaster>(),
                        get<AppLockErrorCodeResolver>()
                    )
                }
            },


            // app lock event handler

            module {
                // Also bound as EventHandler2, so lookups by either type get one shared instance,
                // which needs an Android Context from another module.
                single<AppLockEventHandler> {
                    AppLockEventHandlerImpl(
                        get<Context>(),
                        get<EventBroadcaster>(),
                        get<AppLockSettingsService>(),
                        get<EvrovioNotificationsManager>(),
                        get<InAppNotificationsManager>(),
                    )
                } bind (EventHandler2::class)
            },


            // error code resolver

            module {
                single<AppLockErrorCodeResolver> {
                    AppLockErrorCodeResolverImpl()
                }
            },


            // settings service

            module {
                // The repository and the event handler both receive this single instance, so they
                // share one settings service.
                single<AppLockSettingsService> {
                    AppLockSettingsServiceImpl(
                        get<EventBroadcaster>(),
                        get<SettingsStore>()
                    )
                }
            }
        )
}
