/*
 * Registers two scam-alert event classes as subtypes of Events for Moshi polymorphic JSON. Each
 * subtype is labelled under the key "evrovio_event" with the event name of the matching
 * AlertEvent.
 */
package com.lantavia.evrovio.zenlavex.bridge.moshi.adapter

import app.evrovio.AlertEvent
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.OptionalMoshiAdapter
import com.lantavia.evrovio.bridge.sdkmodules.moshi.adapter.PolymorphicJsonAdapterRegistry
import com.lantavia.evrovio.sdk.core.Events
import com.lantavia.zenlavex.sdk.commands.SCAM_ALERT
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

class ZenlaVexEventsToStringAdapterRegistry : PolymorphicJsonAdapterRegistry<Events>,
    OptionalMoshiAdapter {
    override val baseClass: Class<Events>
        get() = Events::class.java

    override val labelKey: String
        get() = "evrovio_event"

    override fun register(factory: PolymorphicJsonAdapterFactory<Events>): PolymorphicJsonAdapterFactory<Events> {
        // withSubtype returns a new factory, so callers must use the returned chain rather than
        // the factory they passed in.
        return factory
            .withSubtype(SCAM_ALERT.EVT_ON_SMS_ALERT::class.java, AlertEvent.EVT_ON_SMS_ALERT.eventName)
            .withSubtype(SCAM_ALERT.EVT_ON_NOTIFICATION_ALERT::class.java, AlertEvent.EVT_ON_NOTIFICATION_ALERT.eventName)
    }
}
