/*
 * Registers the web security bridge's implementations with Koin, putting one definition in each
 * module. Each interface is bound to its implementation, so callers ask for the interface type.
 * The repository takes its three constructor arguments from the container, so definitions for
 * those types must be loaded alongside these modules.
 */
package com.lantavia.evrovio.websecurity.bridge.di

import androidx.annotation.Keep
import com.lantavia.evrovio.bridge.sdkmodules.model.error.WebSecurityErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.WebSecuritySdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.WebSecurityRepository
import com.lantavia.evrovio.websecurity.bridge.model.error.WebSecurityErrorCodeResolverImpl
import com.lantavia.evrovio.websecurity.bridge.provider.WebSecuritySdkModuleProviderImpl
import com.lantavia.evrovio.websecurity.bridge.repository.commands.WebSecurityRepositoryImpl
import commands.WebSecurityCommandsService
import org.koin.core.module.Module
import org.koin.dsl.module

@Keep
internal object InternalKoinModules {

    // Builds a fresh set of modules on every call.
    @Keep
    @JvmStatic
    fun getKoinModules(): List<Module> {
        val webSecurityOverwriteSdkModule = module {
            // Koin builds this on first request and reuses that instance within the container.
            single<WebSecuritySdkModuleProvider> { WebSecuritySdkModuleProviderImpl() }
        }

        val webSecurityCommandsServiceModule = module {
            // The existing object is registered as it is, and no new instance is created.
            single { WebSecurityCommandsService }
        }

        val webSecurityOverwriteCommandsRepositoryModule = module {
            single<WebSecurityRepository> {
                // Each get() is resolved by its parameter's type when the repository is first
                // requested, and fails if no loaded module defines that type.
                WebSecurityRepositoryImpl(
                    get(),
                    get(),
                    get()
                )
            }
        }

        val webSecurityOverwriteEvroVioErrorModule = module {
            single<WebSecurityErrorCodeResolver> {
                // Takes no dependencies, so it can be created without any other definition loaded.
                WebSecurityErrorCodeResolverImpl()
            }
        }

        return listOf(
            webSecurityOverwriteSdkModule,
            webSecurityCommandsServiceModule,
            webSecurityOverwriteCommandsRepositoryModule,
            webSecurityOverwriteEvroVioErrorModule
        )
    }
}
