/*
 * Koin definition for DigitalIdentityProtectionErrorCodeResolver. It ignores both the scope and
 * the parameters and builds a new FakeDigitalIdentityProtectionErrorCodeResolverImpl on each call,
 * so how the definition is registered decides how many are made.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeDigitalIdentityProtectionErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.sdkmodules.model.error.DigitalIdentityProtectionErrorCodeResolver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DigitalIdentityProtectionErrorCodeResolverFactory : Function2<Scope, ParametersHolder, DigitalIdentityProtectionErrorCodeResolver> {
    override fun invoke(scopeParam: Scope, parametersParam: ParametersHolder): DigitalIdentityProtectionErrorCodeResolver {
        return FakeDigitalIdentityProtectionErrorCodeResolverImpl()
    }
}
