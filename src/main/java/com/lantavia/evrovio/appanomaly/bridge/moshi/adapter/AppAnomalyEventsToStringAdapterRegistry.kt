/*
 * Teaches a Moshi polymorphic factory over the SDK's Events base type to recognise the anomaly
 * alert event. register adds one subtype to the factory it receives and returns that factory, so
 * calls can be chained with other registries.
 */
package com.lantavia.evrovio.appanomaly.bridge.moshi.adapter

import com.lantavia.appanomaly.sdk.commands.APP_ANOMALY
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.PolymorphicJsonAdapterRegistry
import com.lantavia.evrovio.sdk.core.Events

import app.evrovio.AppAnomalyEvent

import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

class AppAnomalyEventsToStringAdapterRegistry : PolymorphicJsonAdapterRegistry<Events>,
    OptionalMoshiAdapter {

    override val baseClass: Class<Events> = Events::class.java
    /**
     * Name of the JSON property whose string value selects the subtype; the alert is chosen when
     * this property holds the alert event's name.
     */
    override val labelKey: String = "evrovio_event"

    override fun register(
        factory: PolymorphicJsonAdapterFactory<Events>
    ): PolymorphicJsonAdapterFactory<Events> {
        // Only the alert event is registered. Any other label value under "evrovio_event" has no
        // subtype from this registry.
        return factory.withSubtype(
            APP_ANOMALY.EVT_ALERT::class.java,
            AppAnomalyEvent.EVT_ON_APP_ANOMALY_ALERT.eventName
        )
    }
}
