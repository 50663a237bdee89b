/*
 * Supplies the management bridge's Koin bindings as four modules, each declaring one singleton
 * keyed by an interface type. getKoinModules is static and protected from removal by code
 * shrinking, so reflection can find it by name and call it without an instance. The repository
 * binding pulls its constructor arguments from the same container.
 */
package com.lantavia.evrovio.management.bridge.di

import androidx.annotation.Keep
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ManagementErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.ManagementSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ManagementRepository
import com.lantavia.evrovio.management.bridge.model.error.ManagementErrorCodeResolverImpl
import com.lantavia.evrovio.management.bridge.provider.ManagementSdkModuleProviderImpl
import com.lantavia.evrovio.management.bridge.repository.commands.ManagementRepositoryImpl
import commands.ManagementCommandsService
import org.koin.dsl.module

@Keep
object InternalKoinModules {
    @Keep
    @JvmStatic
    fun getKoinModules() =
        listOf(
            module {
                single<ManagementSdkModuleProvider> {
                    ManagementSdkModuleProviderImpl()
                }
            },
            module {
                single<ManagementCommandsService> {
                    ManagementCommandsService
                }
            },
            module {
                single<ManagementRepository> {
                    // Each get() takes its type from the matching constructor parameter and is
                    // resolved when this singleton is first requested.
                    ManagementRepositoryImpl(
                        get(),
                        get(),
                        get(),
                    )
                }
            },
            module {
                single<ManagementErrorCodeResolver> {
                    ManagementErrorCodeResolverImpl()
                }
            },
        )
}
