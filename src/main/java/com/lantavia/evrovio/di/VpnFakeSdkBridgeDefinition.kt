package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeVpnSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.sdkmodules.provider.VpnSdkModuleProvider
import org.koin.dsl.module

internal val vpnFakeSdkBridgeModule = module {
    // Load only one module binding VpnSdkModuleProvider, or load order decides which wins.
    single<VpnSdkModuleProvider> { FakeVpnSdkModuleProviderImpl() }
}
