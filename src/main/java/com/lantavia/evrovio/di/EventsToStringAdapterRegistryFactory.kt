/*
 * Koin definition that ignores its arguments and returns a new EventsToStringAdapterRegistry.
 * CommonMoshiModule registers it as a single, so only one is built.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.moshi.adapter.EventsToStringAdapterRegistry
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object EventsToStringAdapterRegistryFactory : Function2<Scope, ParametersHolder, EventsToStringAdapterRegistry> {
    override fun invoke(scopeParam: Scope, parametersParam: ParametersHolder): EventsToStringAdapterRegistry {
        return EventsToStringAdapterRegistry()
    }
}
