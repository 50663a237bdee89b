/*
 * Registers Fake…Impl classes as the implementations of five parental-control bridge interfaces in
 * one Koin module. Each binding is a single, so every consumer asking for one of these interfaces
 * shares one instance, created on first request.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.datasource.services.feature_settings.FakeParentalSettingsServiceImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeParentalControlErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.notifications.FakeParentalControlNotificationManagerImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeParentalSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.fake_sdkmodules.repository.commands.FakeParentalControlRepositoryImpl
import com.lantavia.evrovio.bridge.sdkmodules.datasource.services.feature_settings.ParentalSettingsService
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ParentalControlErrorCodeResolver
import com.lantavia.evrovio.bridge.sdkmodules.notifications.ParentalControlNotificationManager
import com.lantavia.evrovio.bridge.sdkmodules.provider.ParentalSdkModuleProvider
import com.lantavia.evrovio.bridge.sdkmodules.repository.commands.ParentalControlRepository
import org.koin.dsl.module

/**
 * Each single<T> registers under the interface type only, so a lookup by a Fake…Impl class itself
 * finds no definition.
 */
internal val parentalFakeSdkBridgeModule = module {
    single<ParentalSdkModuleProvider> { FakeParentalSdkModuleProviderImpl() }
    single<ParentalControlRepository> { FakeParentalControlRepositoryImpl() }
    single<ParentalControlNotificationManager> { FakeParentalControlNotificationManagerImpl() }
    single<ParentalControlErrorCodeResolver> { FakeParentalControlErrorCodeResolverImpl() }
    // None of these constructors call get(), so this module resolves its bindings without any
    // other module loaded.
    single<ParentalSettingsService> { FakeParentalSettingsServiceImpl() }
}
