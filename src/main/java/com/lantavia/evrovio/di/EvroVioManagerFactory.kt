package com.lantavia.evrovio.di

import app.auth.login.EvroVioManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Returns the EvroVioManager object itself, so every resolution yields one shared instance.
 */
object EvroVioManagerFactory : Function2<Scope, ParametersHolder, EvroVioManager> {
    override fun invoke(scopeParam: Scope, parametersParam: ParametersHolder): EvroVioManager {
        return EvroVioManager
    }
}
