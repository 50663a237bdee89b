/*
 * Koin definition returning the ProductInfoProvider Kotlin object, so all resolutions share that
 * one instance.
 */
package com.lantavia.evrovio.di

import app.auth.login.ProductInfoProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ProductInfoProviderFactory : Function2<Scope, ParametersHolder, ProductInfoProvider> {
    override fun invoke(scopeParam: Scope, parametersParam: ParametersHolder): ProductInfoProvider {
        return ProductInfoProvider
    }
}
