/*
 * Registers two Koin singletons for JSON handling: an EventsToStringAdapterRegistry, and the Moshi
 * instance whose factory collects optional adapters.
 */
package com.lantavia.evrovio.di

import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.moshi.adapter.EventsToStringAdapterRegistry
import com.squareup.moshi.Moshi
import org.koin.core.module.Module
import org.koin.dsl.bind

object CommonMoshiModule : Function1<Module, Unit> {
    override fun invoke(serviceModule: Module) {
        // The bind also exposes this one instance as OptionalMoshiAdapter, so MoshiFactory's
        // getAll picks it up.
        serviceModule.single<EventsToStringAdapterRegistry>(definition = EventsToStringAdapterRegistryFactory) bind OptionalMoshiAdapter::class

        // Requires OptionalMoshiAdapter
        serviceModule.single<Moshi>(definition = MoshiFactory)
    }
}
