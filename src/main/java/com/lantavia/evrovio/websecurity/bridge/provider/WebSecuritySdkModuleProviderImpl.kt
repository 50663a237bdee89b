/*
 * Builds a new WebSecurityModule on every getSdkModule call and returns it as the SDK Module; the
 * config argument does not change what is built.
 */
package com.lantavia.evrovio.websecurity.bridge.provider

import com.lantavia.evrovio.bridge.sdkmodules.config.WebSecuritySdkModuleConfig
import com.lantavia.evrovio.bridge.sdkmodules.provider.WebSecuritySdkModuleProvider
import com.lantavia.evrovio.sdk.core.Module
import com.lantavia.websecurity.commands.WebSecurityModule

internal class WebSecuritySdkModuleProviderImpl : WebSecuritySdkModuleProvider {
    override fun getSdkModule(config: WebSecuritySdkModuleConfig): Module {
        return WebSecurityModule()
    }
}
