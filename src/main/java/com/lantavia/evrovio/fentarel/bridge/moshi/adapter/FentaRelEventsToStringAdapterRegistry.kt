/*
 * Registers the web protection Events subtypes with Moshi's polymorphic adapter factory, so these
 * events are encoded and decoded with a type label. The label sits under the key evrovio_event,
 * and its value is the matching DomainStatusEvent event name.
 */
package com.lantavia.evrovio.fentarel.bridge.moshi.adapter

import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.PolymorphicJsonAdapterRegistry
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.webprotectiondns.sdk.commands.WEB_PROTECTION
import app.evrovio.DomainStatusEvent
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

internal class FentaRelEventsToStringAdapterRegistry : PolymorphicJsonAdapterRegistry<Events>,
    OptionalMoshiAdapter {

    override val baseClass = Events::class.java
    override val labelKey = "evrovio_event"

    // Registers each web protection event class under its event name
    override fun register(factory: PolymorphicJsonAdapterFactory<Events>): PolymorphicJsonAdapterFactory<Events> {
        // withSubtype returns a new factory rather than changing the given one, so the result of
        // the chain must be returned. A subtype missing from this chain has no label, and Moshi
        // cannot encode or decode it.
        return factory
            .withSubtype(WEB_PROTECTION.EVT_DOMAIN_BLOCKED::class.java, DomainStatusEvent.EVT_DOMAIN_BLOCKED.eventName)
            .withSubtype(
                WEB_PROTECTION.EVT_ON_STATUS_CHANGE::class.java,
                DomainStatusEvent.EVT_ON_STATUS_CHANGE.eventName
            )
    }
}
