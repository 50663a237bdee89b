package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeVpnSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.sdkmodules.provider.VpnSdkModuleProvider
import org.koin.core.definition.Definition
import org.koin.dsl.module

/**
 * Builds the fake VPN provider for VpnFakeSdkBridgeModule; scope and parameters are not read.
 */
internal val VpnSdkModuleProviderDefinition: Definition<VpnSdkModuleProvider> = {
    FakeVpnSdkModuleProviderImpl()
}

internal val vpnFakeSdkBridgeModule = module {
    // Load only one module binding VpnSdkModuleProvider, or load order decides which wins.
    VpnFakeSdkBridgeModule(this)
}
