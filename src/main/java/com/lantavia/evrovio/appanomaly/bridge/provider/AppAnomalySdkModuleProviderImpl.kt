/*
 * Builds the anomaly SDK module from the notification and notification id held in the bridge
 * config. A new AppAnomalyModule is constructed on each call.
 */
package com.lantavia.evrovio.appanomaly.bridge.provider

import com.lantavia.appanomaly.sdk.commands.AppAnomalyModule
import com.lantavia.evrovio.bridge.sdkmodules.config.AppAnomalySdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.provider.AppAnomalySdkModuleProvider
import com.lantavia.evrovio.sdk.core.Module

class AppAnomalySdkModuleProviderImpl : AppAnomalySdkModuleProvider {

    override fun getSdkModule(config: AppAnomalySdkModuleConfig): Module {
        return AppAnomalyModule(config.notification, config.notificationId)
    }
}
