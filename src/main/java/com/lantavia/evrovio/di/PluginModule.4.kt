package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeWebSecurityErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeWebSecuritySdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeWebSecurityRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.model.error.WebSecurityErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.provider.WebSecuritySdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.WebSecurityRepository
import org.koin.dsl.module

/**
 * Binds fake implementations to the WebSecurity bridge interfaces. Each `single` is created once,
 * on first lookup, and then shared by every caller that asks for that interface.
 */
val webSecurityFakeSdkBridgeModule = module {
    single<WebSecuritySdkModuleProvider> {
        FakeWebSecuritySdkModuleProviderImpl()
    }
    single<WebSecurityRepository> {
        FakeWebSecurityRepositoryImpl()
    }
    single<WebSecurityErrorCodeResolver> {
        FakeWebSecurityErrorCodeResolverImpl()
    }
}
