package com.lantavia.evrovio.applock.bridge.provider

import com.lantavia.applock.sdk.commands.AppLockModule
import com.lantavia.evrovio.bridge.sdkmodules.config.AppLockSdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppLockSdkModuleProvider
import com.lantavia.evrovio.sdk.core.Module

class AppLockSdkModuleProviderImpl : AppLockSdkModuleProvider {

    /**
     * Each call builds a new module from the config's photo limit, notification and id.
     */
    override fun getSdkModule(config: AppLockSdkModuleConfig): Module {
        return AppLockModule(config.noOfPhotos, config.notification, config.notificationId)
    }
}
