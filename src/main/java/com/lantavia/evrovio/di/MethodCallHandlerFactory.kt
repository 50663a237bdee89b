/*
 * Supplies the MethodCallHandler as a ConnectApiHandler backed by the ProductInfoProvider resolved
 * from the Koin scope.
 */
package com.lantavia.evrovio.di

import app.auth.login.ProductInfoProvider
import app.evrovio.plugin.ConnectApiHandler
import app.evrovio.plugin.MethodCallHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MethodCallHandlerFactory : Function2<Scope, ParametersHolder, MethodCallHandler> {
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): MethodCallHandler {
        val productInfoProvider = scope.get<ProductInfoProvider>()
        // The named argument ties this call to the parameter name service: reordering
        // ConnectApiHandler's constructor would not break it, but renaming that parameter would.
        return ConnectApiHandler(
            service = productInfoProvider
        )
    }
}
