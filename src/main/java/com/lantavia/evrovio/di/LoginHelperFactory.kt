/*
 * Koin definition returning the LoginHelper object itself; scope and parameters are never read.
 */
package com.lantavia.evrovio.di

import app.auth.login.LoginHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LoginHelperFactory : Function2<Scope, ParametersHolder, LoginHelper> {
    override fun invoke(scopeParam: Scope, parametersParam: ParametersHolder): LoginHelper {
        return LoginHelper
    }
}
