/*
 * Registers the three ValdeNor bridge interfaces with Koin as singles, so each is built once on
 * its first request and then shared.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeValdeNorSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeValdeNorRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ValdeNorErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.ValdeNorSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ValdeNorRepository
import org.koin.core.module.Module
import org.koin.dsl.module

val valdeNorFakeSdkBridgeModule: Module = module {

    // The provider and repository are constructed inline rather than through factory objects. Only
    // the error code resolver below goes through one, and it still yields a no-argument instance.
    single<ValdeNorSdkModuleProvider> {
        FakeValdeNorSdkModuleProviderImpl()
    }
    single<ValdeNorRepository> {
        FakeValdeNorRepositoryImpl()
    }
    single<ValdeNorErrorCodeResolver> {
        ValdeNorErrorCodeResolverFactory.invoke(this, it)
    }
}
