package com.lantavia.evrovio.valdenor.bridge.provider

import com.lantavia.valdenor.sdk.commands.ValdeNorModule
import com.lantavia.evrovio.bridge.sdkmodules.config.ValdeNorSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.provider.ValdeNorSdkModuleProvider
import com.lantavia.evrovio.sdk.core.Module

class ValdeNorSdkModuleProviderImpl : ValdeNorSdkModuleProvider {
    /**
     * Builds a new ValdeNorModule on each call; the config argument is not read.
     */
    override fun getSdkModule(config: ValdeNorSdkModuleConfig): Module =
        ValdeNorModule()
}
