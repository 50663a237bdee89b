/*
 * Koin definition function for ValdeNorErrorCodeResolver that returns a
 * FakeValdeNorErrorCodeResolverImpl to the single in valdeNorFakeSdkBridgeModule.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeValdeNorErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.sdkmodules.model.error.ValdeNorErrorCodeResolver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ValdeNorErrorCodeResolverFactory :
    Function2<Scope, ParametersHolder, ValdeNorErrorCodeResolver> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ValdeNorErrorCodeResolver {
        // The scope and parameters are ignored. Each invoke yields a new instance, and the single
        // keeps the first one.
        return FakeValdeNorErrorCodeResolverImpl()
    }
}
