/*
 * Builds the SDK module for this feature from the bridge config, passing only its notification and
 * notification id into a new ZenlaVexModule on each call.
 */
package com.lantavia.evrovio.zenlavex.bridge.provider

import com.lantavia.evrovio.bridge.sdkmodules.config.ZenlaVexSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.provider.ZenlaVexSdkModuleProvider
import com.lantavia.evrovio.sdk.core.Module
import com.lantavia.zenlavex.sdk.commands.ZenlaVexModule

class ZenlaVexSdkModuleProviderImpl : ZenlaVexSdkModuleProvider {
    override fun getSdkModule(config: ZenlaVexSdkModuleConfig): Module {

        return ZenlaVexModule(
            notification = config.notification,
            notifId = config.notificationId
        )
    }
}
