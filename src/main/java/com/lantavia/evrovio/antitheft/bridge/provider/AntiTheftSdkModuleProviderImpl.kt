/*
 * Builds the anti-theft SDK module from the bridge config, passing its maxPhotos and sound values
 * into a new AntitheftModule on each call.
 */
package com.lantavia.evrovio.antitheft.bridge.provider

import com.lantavia.antitheft.sdk.commands.AntitheftModule
import com.lantavia.evrovio.bridge.sdkmodules.config.AntiTheftSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.provider.AntiTheftSdkModuleProvider
import com.lantavia.evrovio.sdk.core.Module

internal class AntiTheftSdkModuleProviderImpl : AntiTheftSdkModuleProvider {
    override fun getSdkModule(config: AntiTheftSdkModuleConfig): Module =
        AntitheftModule(config.maxPhotos, config.sound)
}
