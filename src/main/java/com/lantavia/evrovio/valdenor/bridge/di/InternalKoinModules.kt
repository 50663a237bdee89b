/*
 * Supplies this bridge's Koin modules: four modules that each bind one type as a singleton, with
 * the repository binding resolving its dependencies from the loaded graph.
 */
package com.lantavia.evrovio.valdenor.bridge.di

import androidx.annotation.Keep
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ValdeNorErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.ValdeNorSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ValdeNorRepository
import com.lantavia.evrovio.valdenor.bridge.model.error.ValdeNorErrorCodeResolverImpl
import com.lantavia.evrovio.valdenor.bridge.provider.ValdeNorSdkModuleProviderImpl
import com.lantavia.evrovio.valdenor.bridge.repository.commands.ValdeNorRepositoryImpl
import commands.CalendarProtectionCommandsService
import org.koin.core.module.Module
import org.koin.dsl.module

@Keep
object InternalKoinModules {

    /**
     * Keep and JvmStatic let Java callers reach this as a static method that code shrinking leaves
     * in place.
     */
    @Keep
    @JvmStatic
    fun getKoinModules(): List<Module> {
        return listOf(
            module {

                single<ValdeNorSdkModuleProvider> { ValdeNorSdkModuleProviderImpl() }
            },
            module {

                single<CalendarProtectionCommandsService> { CalendarProtectionCommandsService }
            },
            module {
                single<ValdeNorRepository> {
                    // Each get() is resolved by parameter type when the singleton is first
                    // requested, so a missing binding fails then rather than at module load.
                    ValdeNorRepositoryImpl(get(), get(), get())
                }
            },
            module {
                single<ValdeNorErrorCodeResolver> { ValdeNorErrorCodeResolverImpl() }
            }
        )
    }
}
