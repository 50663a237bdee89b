/*
 * Builds a new ScopeOwner with no dependencies, ignoring scope and parameters.
 */
package com.lantavia.evrovio.di

import app.evrovio.ScopeOwner
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

internal val ScopeOwnerProvider: (Scope, ParametersHolder) -> ScopeOwner = { _, _ ->
    ScopeOwner()
}
