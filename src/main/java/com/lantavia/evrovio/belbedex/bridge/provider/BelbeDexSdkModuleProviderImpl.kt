package com.lantavia.evrovio.belbedex.bridge.provider

import com.lantavia.belbedex.sdk.commands.BelbeDexModule
import com.lantavia.evrovio.bridge.sdkmodules.config.BelbeDexSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.provider.BelbeDexSdkModuleProvider
import com.lantavia.evrovio.sdk.core.Module

class BelbeDexSdkModuleProviderImpl: BelbeDexSdkModuleProvider {

    /**
     * Each call builds a new BelbeDexModule from the config's notification and
     * notificationId.
     */
    override fun getSdkModule(config: BelbeDexSdkModuleConfig): Module = BelbeDexModule(notification = config.notification, notificationId = config.notificationId)
}
