/*
 * Koin definition for DigitalIdentityProtectionSdkModuleProvider. Both arguments go unused, and
 * each invocation constructs a fresh FakeDigitalIdentityProtectionSdkModuleProviderImpl, so the
 * registration kind alone decides whether callers share one instance.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.provider.FakeDigitalIdentityProtectionSdkModuleProviderImpl
import com.lantavia.evrovio.bridge.sdkmodules.provider.DigitalIdentityProtectionSdkModuleProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DigitalIdentityProtectionProviderFactory : Function2<Scope, ParametersHolder, DigitalIdentityProtectionSdkModuleProvider> {
    override fun invoke(scopeParam: Scope, parametersParam: ParametersHolder): DigitalIdentityProtectionSdkModuleProvider {
        return FakeDigitalIdentityProtectionSdkModuleProviderImpl()
    }
}
