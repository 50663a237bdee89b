/*
 * Builds the FentaRel SDK module from the bridge configuration, passing the whitelist id,
 * foreground notification and notification id.
 */
package com.lantavia.evrovio.fentarel.bridge.provider

import com.lantavia.evrovio.bridge.sdkmodules.config.FentaRelSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.provider.FentaRelSdkModuleProvider
import com.lantavia.webprotectiondns.sdk.commands.FentaRelModule
import com.lantavia.evrovio.sdk.core.Module

internal class FentaRelSdkModuleProviderImpl: FentaRelSdkModuleProvider {
    override fun getSdkModule(config: FentaRelSdkModuleConfig): Module {
        // A new module is built on every call, and the arguments are positional, so their order
        // must match the FentaRelModule constructor.
        return FentaRelModule(
            config.whitelistId,
            config.foregroundNotification,
            config.notificationId
        )
    }
}
