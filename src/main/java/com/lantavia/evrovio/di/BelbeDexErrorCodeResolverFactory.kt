/*
 * Koin definition function that answers BelbeDexErrorCodeResolver requests with
 * FakeBelbeDexErrorCodeResolverImpl, for the single in belbeDexFakeSdkBridgeModule.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.fake_sdkmodules.model.error.FakeBelbeDexErrorCodeResolverImpl
import com.lantavia.evrovio.bridge.sdkmodules.model.error.BelbeDexErrorCodeResolver
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object BelbeDexErrorCodeResolverFactory :
    Function2<Scope, ParametersHolder, BelbeDexErrorCodeResolver> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): BelbeDexErrorCodeResolver {
        // No dependencies are resolved, so this binding cannot fail for lack of other definitions.
        return FakeBelbeDexErrorCodeResolverImpl()
    }
}
