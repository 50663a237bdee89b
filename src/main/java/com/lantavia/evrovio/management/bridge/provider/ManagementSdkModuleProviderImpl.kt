/*
 * Supplies the SDK module used for management commands.
 */
package com.lantavia.evrovio.management.bridge.provider

import com.lantavia.evrovio.bridge.sdkmodules.config.ManagementSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.provider.ManagementSdkModuleProvider
import com.lantavia.evrovio.sdk.core.Module
import com.lantavia.management.sdk.commands.ManagementModule

class ManagementSdkModuleProviderImpl : ManagementSdkModuleProvider {

    override fun getSdkModule(config: ManagementSdkModuleConfig): Module {
        // The config is not read here, and each call constructs a new ManagementModule instance.
        return ManagementModule()
    }
}
