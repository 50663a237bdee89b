/*
 * Provides a reusable Koin definition function that yields a fake WebSecuritySdkModuleProvider.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeWebSecuritySdkModuleProviderImpl
import com.lantavia.evrovio.bridge.sdkmodules.provider.WebSecuritySdkModuleProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object WebSecuritySdkModuleProviderDefinition : Function2<Scope, ParametersHolder, WebSecuritySdkModuleProvider> {
    /**
     * Both scope and parameters are ignored, and each invocation constructs a new fake, so sharing
     * depends on how the definition is registered.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): WebSecuritySdkModuleProvider {
        return FakeWebSecuritySdkModuleProviderImpl()
    }
}
